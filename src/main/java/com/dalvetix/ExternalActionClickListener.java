/*
 * On any click it only cancels the current dialog through DialogHelper.cancelDialog; the clicked
 * view is ignored.
 */
package com.dalvetix;

import android.view.View;

import com.tm.database.DialogHelper;

final class ExternalActionClickListener implements View.OnClickListener {
    private final SpeedTestActivity activity;

    ExternalActionClickListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogHelper.cancelDialog();
    }
}
