/*
 * Posted task that scrolls the history list to the activity's stored position, flips that result's
 * expanded state and redraws the list.
 */
package com.dalvetix;

final class HistoryScrollTask implements Runnable
{
    final HistoryActivity activity;
    
    HistoryScrollTask(final HistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.listView.smoothScrollToPosition(this.activity.position);
        ((SpeedTestResult2)this.activity.adapter.getItem(this.activity.position)).toggleFlagged();
        this.activity.adapter.notifyDataSetChanged();
    }
}
