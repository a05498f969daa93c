/*
 * Spinner listener for the background speed notification style. On a real change it stores the new
 * position, removes the current notification and shows it again by calling showSpeed with 0 and
 * then 1.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;

final class ServingSelectListener implements AdapterView.OnItemSelectedListener {
	ServingSelectListener(final EnableBackgroundSpeedTestDialog enableBackgroundSpeedTestDialog,
			final SpeedNotification speedTest) {
		this.dialog = enableBackgroundSpeedTestDialog;
		this.speedTest = speedTest;
	}

	final EnableBackgroundSpeedTestDialog dialog;
	final SpeedNotification speedTest;

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// Comparing with the stored value skips the call the spinner makes for its initial,
		// unchanged selection.
		if (position != PrefStore.getBgSpeedNotificationStyle()) {
			PrefStore.setBgSpeedNotificationStyle(position);
			speedTest.cancel();
			speedTest.showSpeed(null, 0);
			speedTest.showSpeed(null, 1);

		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {}
}
