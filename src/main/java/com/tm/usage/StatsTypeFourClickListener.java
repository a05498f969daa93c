/*
 * Opens UsageStatsActivity with view type 4, shown there as data usage starting on the second
 * chart, sending the data limit's active flag as the roaming extra that picks the roaming or
 * non-roaming traffic limit.
 */
package com.tm.usage;

import android.content.Intent;
import android.view.View;

final class StatsTypeFourClickListener implements View.OnClickListener {
    final UsageActivity activity;
    final DataUsageLimit limit;

    StatsTypeFourClickListener(UsageActivity usageActivity, DataUsageLimit dataUsageLimit) {
        this.activity = usageActivity;
        this.limit = dataUsageLimit;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), UsageStatsActivity.class);
        intent.putExtra(UsageStatsActivity.viewTypeExtra, 4);
        intent.putExtra(UsageStatsActivity.roamingExtra, this.limit.active);
        this.activity.startActivity(intent);
    }
}
