package com.dalvetix;

/**
 * Posted Runnable that calls HistoryActivity.access$2100 on the activity it holds.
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
        HistoryActivity.access$2100(this.activity);
    }
}
