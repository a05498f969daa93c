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

        // The monitor is reset before either message is queued, so both messages are handled after
        // the reset.
        activity.monitor.reset();

        activity.engine.handler.sendEmptyMessage(1);
        activity.engine.handler.sendEmptyMessageDelayed(101, 1000);
    }
}
