/*
 * Switch listener for the background speed notification, which always stores the new on/off value
 * first. When on, it shows the options table, resets the dialog's spinners through
 * resetSpinnerSelections and shows the notification with showSpeed for 0 and then 1. When off, it
 * hides the table and cancels the notification.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;

final class SpeedTestToggleListener implements CompoundButton.OnCheckedChangeListener {
	final EnableBackgroundSpeedTestDialog dialog;

	SpeedTestToggleListener(EnableBackgroundSpeedTestDialog enableBackgroundSpeedTestDialog,
			TableLayout layout,
			SpeedNotification speedTest) {
		this.dialog = enableBackgroundSpeedTestDialog;
		this.layout = layout;
		this.speedTest = speedTest;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		PrefStore.setSpeedNotification(isChecked);
		if (isChecked) {
			layout.setVisibility(View.VISIBLE);
			EnableBackgroundSpeedTestDialog.resetSpinnerSelections(dialog);
			speedTest.showSpeed(null, 0);
			speedTest.showSpeed(null, 1);
		} else {
			layout.setVisibility(View.GONE);
			speedTest.cancel();
		}
	}

	final TableLayout layout;
	final SpeedNotification speedTest;
}
