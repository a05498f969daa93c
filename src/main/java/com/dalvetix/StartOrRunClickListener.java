/*
 * On click the test starts at once, unless a mobile network is connected and the warn-on-cellular
 * preference is set; in that case the warning hint is shown instead and nothing starts.
 */
package com.dalvetix;

import android.view.View;

import com.tm.prefs.local.PrefStore;
import com.tm.database.NetworkUtils;

final class StartOrRunClickListener implements View.OnClickListener {
    private final SpeedTestActivity activity;

    public StartOrRunClickListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (NetworkUtils.isMobileNetworkConnected() && PrefStore.isWarnCellular()) {
            SpeedTestActivity.showWarningHint(activity);
        } else {
            activity.startTest();
        }
    }
}
