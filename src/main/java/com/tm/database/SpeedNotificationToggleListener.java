/*
 * Applies the speed-notification checkbox, saving the preference first. Checking shows the shared
 * notification through two showSpeed calls and records the current time in milliseconds as its
 * install timestamp. Unchecking cancels the notification.
 */
package com.tm.database;

import android.content.Context;
import android.widget.CompoundButton;

import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;

import java.util.Date;

final class SpeedNotificationToggleListener implements CompoundButton.OnCheckedChangeListener {

	final Context context;

	SpeedNotificationToggleListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean checked) {

		PrefStore.setSpeedNotification(checked);

		final SpeedNotification speedNotification = SpeedNotification.getShared(context);

		if (checked) {
			speedNotification.showSpeed(null, 0);
			speedNotification.showSpeed(null, 1);

			PrefStore.setSpeedNotificationInstalledTs(new Date().getTime());
		} else {
			speedNotification.cancel();
		}
	}
}
