/*
 * Click handler that wipes the stored speed-test history, empties the activity's adapter,
 * refreshes the list and closes the open dialog.
 */
package com.dalvetix;

import android.view.View;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.database.DialogHelper;

final class HistoryClearListener implements View.OnClickListener
{
    final HistoryActivity activity;
    
    HistoryClearListener(final HistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        CoreMediator.getInstance().resetSpeedTestHistory();
        // The stored history is reset first and then the adapter's in-memory copy, so both are
        // empty before refreshList runs.
        this.activity.adapter.clear();
        this.activity.refreshList();
        DialogHelper.cancelDialog();
    }
}
