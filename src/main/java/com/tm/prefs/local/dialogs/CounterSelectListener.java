/*
 * Spinner listener that stores the chosen background speed icon style as the list position. It
 * then shows the speed notification again by calling showSpeed with 0 and then 1.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;

final class CounterSelectListener implements AdapterView.OnItemSelectedListener {
	final EnableBackgroundSpeedTestDialog dialog;

	CounterSelectListener(final EnableBackgroundSpeedTestDialog enableBackgroundSpeedTestDialog,
			final SpeedNotification speedTest) {
		this.dialog = enableBackgroundSpeedTestDialog;
		this.speedTest = speedTest;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// A spinner also reports its current item when it is first laid out, so an unchanged
		// position is ignored and no preference write or notification call happens.
		if (position != PrefStore.getBgSpeedIconStyle()) {
			PrefStore.setBgSpeedIconStyle(position);
			speedTest.showSpeed(null, 0);
			speedTest.showSpeed(null, 1);
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}

	final SpeedNotification speedTest;
}
