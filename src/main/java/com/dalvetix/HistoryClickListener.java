/*
 * Click handler that opens HistoryActivity through an explicit intent built on the application
 * context and started from the held SpeedTestActivity.
 */
package com.dalvetix;

import android.content.Intent;
import android.view.View;

final class HistoryClickListener implements View.OnClickListener {
    final SpeedTestActivity activity;

    HistoryClickListener(SpeedTestActivity activity1) {
        super();
        this.activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), HistoryActivity.class);
        this.activity.startActivity(intent);
    }
}
