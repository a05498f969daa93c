/*
 * Spinner listener that stores the chosen background speed icon size as the list position. It then
 * shows the speed notification again by calling showSpeed with 0 and then 1.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;

final class TrafficSelectListener implements AdapterView.OnItemSelectedListener {
	final EnableBackgroundSpeedTestDialog dialog;

	TrafficSelectListener(final EnableBackgroundSpeedTestDialog enableBackgroundSpeedTestDialog,
			final SpeedNotification speedTest) {
		this.dialog = enableBackgroundSpeedTestDialog;
		this.speedTest = speedTest;
	}

	final SpeedNotification speedTest;

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// Skips the callback the spinner issues for its initial, unchanged selection, so the
		// preference is written only on a real change.
		if (position != PrefStore.getBgSpeedIconSize()) {
			PrefStore.setBgSpeedIconSize(position);
			speedTest.showSpeed(null, 0);
			speedTest.showSpeed(null, 1);
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
