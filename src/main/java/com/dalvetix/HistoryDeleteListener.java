package com.dalvetix;

import android.view.View;

import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.CoreMediator;

/**
 * Positive button of the history's delete question: removes the one result from the store, closes
 * the dialog and reloads the list.
 */
final class HistoryDeleteListener implements View.OnClickListener
{
    final HistoryActivity activity;
    final SpeedTestResult2 result;

    HistoryDeleteListener(final HistoryActivity activity, final SpeedTestResult2 result) {
        super();
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void onClick(final View view) {
        CoreMediator.getInstance().removeSpeedTest(this.result);
        DialogHelper.dismissDialog();
        this.activity.refreshList();
    }
}
