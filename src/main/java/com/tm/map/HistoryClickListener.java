/*
 * Opens HistoryActivity for a speed test result when its view is clicked. The result's timestamp
 * is passed as "time" and "toogle" is set to true, and the overlay's activity starts the screen.
 */
package com.tm.map;

import android.content.Intent;
import android.view.View;

import com.dalvetix.HistoryActivity;
import com.dalvetix.SpeedTestResult2;

//Listener for history overlay
final class HistoryClickListener implements View.OnClickListener {
	final SpeedTestOverlay overlay;
	final SpeedTestResult2 result;

	HistoryClickListener(SpeedTestOverlay overlay, SpeedTestResult2 result) {
		this.overlay = overlay;
		this.result = result;
	}

	@Override
	public final void onClick(final View v) {

		Intent intent = new Intent(overlay.activity.getApplicationContext(),
				HistoryActivity.class);
		intent.putExtra("time", result.getTimestamp());
		intent.putExtra("toogle", true);

		overlay.activity.startActivity(intent);

	}
}
