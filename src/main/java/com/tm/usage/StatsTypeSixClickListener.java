/*
 * Opens UsageStatsActivity with view type 6, the voice view that starts on the second chart,
 * passing the voice limit's active flag as the roaming extra so the activity reads the roaming or
 * non-roaming voice limit.
 */
package com.tm.usage;

import android.content.Intent;
import android.view.View;

final class StatsTypeSixClickListener implements View.OnClickListener {
    final UsageActivity activity;
    final VoiceLimit limit;

    StatsTypeSixClickListener(UsageActivity usageActivity, VoiceLimit voiceLimit) {
        this.activity = usageActivity;
        this.limit = voiceLimit;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), UsageStatsActivity.class);
        intent.putExtra(UsageStatsActivity.viewTypeExtra, 6);
        intent.putExtra(UsageStatsActivity.roamingExtra, this.limit.active);
        this.activity.startActivity(intent);
    }
}
