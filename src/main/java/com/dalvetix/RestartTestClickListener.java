/*
 * On click it cancels the activity's dialog, then sends message 1 to the engine handler at once
 * and message 101 one second later.
 */
package com.dalvetix;

import android.view.View;

final class RestartTestClickListener implements View.OnClickListener {
    private final SpeedTestActivity activity;

    RestartTestClickListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.dialog.cancel();

        activity.engine.handler.sendEmptyMessage(1);
        activity.engine.handler.sendEmptyMessageDelayed(101, 1000);
    }
}
