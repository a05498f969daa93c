package com.dalvetix;

/**
 * Posted Runnable that reloads the list of the activity it holds.
 */
final class HistoryRefreshTask implements Runnable
{
    final HistoryActivity activity;
    
    HistoryRefreshTask(final HistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.refreshList();
    }
}
