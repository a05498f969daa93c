/*
 * Opens UsageStatsActivity with view type 7, which it shows as SMS usage starting on the first
 * chart, and forwards the SMS limit's active flag as the roaming extra for choosing the roaming or
 * non-roaming SMS limit.
 */
package com.tm.usage;

import android.content.Intent;
import android.view.View;

final class StatsTypeSevenClickListener implements View.OnClickListener {
    final UsageActivity activity;
    final SmsUsageLimit limit;

    StatsTypeSevenClickListener(UsageActivity usageActivity, SmsUsageLimit smsUsageLimit) {
        this.activity = usageActivity;
        this.limit = smsUsageLimit;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), UsageStatsActivity.class);
        intent.putExtra(UsageStatsActivity.viewTypeExtra, 7);
        intent.putExtra(UsageStatsActivity.roamingExtra, this.limit.active);
        this.activity.startActivity(intent);
    }
}
