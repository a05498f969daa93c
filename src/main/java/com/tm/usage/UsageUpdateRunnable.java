/*
 * Delivers a finished UsageLoadTask's totals on the UI thread by passing its activity, its limit
 * and the array to UsageActivity.showDataUsage.
 */
package com.tm.usage;

final class UsageUpdateRunnable implements Runnable {
    final UsageLoadTask task;
    final long[] stats;

    UsageUpdateRunnable(UsageLoadTask task, long[] dataStats) {
        this.task = task;
        this.stats = dataStats;
    }

    @Override
    public final void run() {
        UsageActivity.showDataUsage(this.task.activity, this.task.limit, this.stats);
    }
}
