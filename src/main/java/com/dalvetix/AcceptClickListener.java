/*
 * Click handler for the dialog's accepting button. It sets the cellular-warning preference to
 * true, closes the shared dialog, then starts the test on the held activity.
 */
package com.dalvetix;

import android.view.View;

import com.tm.database.DialogHelper;
import com.tm.prefs.local.PrefStore;

final class AcceptClickListener implements View.OnClickListener {
    final SpeedTestActivity activity;

    AcceptClickListener(SpeedTestActivity activity1) {
        super();
        this.activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        PrefStore.setWarnCellular(true);

        DialogHelper.cancelDialog();

        this.activity.startTest();
    }
}
