/*
 * Opens UsageStatsActivity with view type 3, the data view that starts on the first chart, passing
 * the data limit's active flag as the roaming extra for choosing the roaming or non-roaming
 * traffic limit.
 */
package com.tm.usage;

import android.content.Intent;
import android.view.View;

final class StatsTypeThreeClickListener implements View.OnClickListener {
    final UsageActivity activity;
    final DataUsageLimit limit;

    StatsTypeThreeClickListener(UsageActivity activity, DataUsageLimit limit) {
        this.activity = activity;
        this.limit = limit;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), UsageStatsActivity.class);
        intent.putExtra(UsageStatsActivity.viewTypeExtra, 3);
        intent.putExtra(UsageStatsActivity.roamingExtra, this.limit.active);
        this.activity.startActivity(intent);
    }
}
