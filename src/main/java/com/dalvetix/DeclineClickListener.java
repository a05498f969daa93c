/*
 * Click handler that mirrors the accepting one but stores false for the cellular-warning
 * preference. It still closes the shared dialog and starts the test on the held activity.
 */
package com.dalvetix;

import android.view.View;

import com.tm.database.DialogHelper;
import com.tm.prefs.local.PrefStore;

final class DeclineClickListener implements View.OnClickListener {
    final SpeedTestActivity activity;

    DeclineClickListener(SpeedTestActivity activity1) {
        super();
        this.activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        PrefStore.setWarnCellular(false);

        DialogHelper.cancelDialog();

        this.activity.startTest();
    }
}
