/*
 * Works as a pair with UsageUpdateRunnable: the background step reads the limit's period and
 * active flag and fetches a two-element totals array. It posts that array through runOnUiThread
 * itself, so the task's own result is always null.
 */
package com.tm.usage;

import android.os.AsyncTask;

import com.zalrerix.monitoring.TrafficStatsUtil;

/**
 * Loads byte totals for a data limit off the UI thread and hands them to
 * UsageActivity.showDataUsage on the UI thread.
 */
final class UsageLoadTask extends AsyncTask {
    final UsageActivity activity;
    final DataUsageLimit limit;

    UsageLoadTask(UsageActivity usageActivity, DataUsageLimit dataUsageLimit) {
        this.activity = usageActivity;
        this.limit = dataUsageLimit;

    }

    @Override
    protected final Object doInBackground(Object objs[]) {
        DataUsageLimit period = this.limit;
        long[] info_values = new long[2];
        // Periods 0 to 3 pass straight through as the totals index and period 4 asks for index 9;
        // any other period leaves the array at two zeros.
        switch (period.period) {
            case 0:
                info_values = TrafficStatsUtil.getTrafficTotals(0, period.active);
                break;
            case 1:
                info_values = TrafficStatsUtil.getTrafficTotals(1, period.active);
                break;
            case 2:
                info_values = TrafficStatsUtil.getTrafficTotals(2, period.active);
                break;
            case 3:
                info_values = TrafficStatsUtil.getTrafficTotals(3, period.active);
                break;
            case 4:
                info_values = TrafficStatsUtil.getTrafficTotals(9, period.active);
                break;
        }
        this.activity.runOnUiThread(new UsageUpdateRunnable(this, info_values));
        return null;
    }
}
