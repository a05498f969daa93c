/*
 * On click it calls resetUi and then showResults on the activity, in that order.
 */
package com.dalvetix;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final SpeedTestActivity activity;

    RetryClickListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.resetUi();
        activity.showResults();
    }
}
