/*
 * Writes the speed test checkbox to the preference that quickScheduleSpeedTasks reads for
 * download, upload and both pings when the sequence is next enabled.
 */
package com.tm.engineering.autospeed;

import android.widget.CompoundButton;

import com.tm.prefs.local.TmPreferences;

final class SpeedTaskListener implements CompoundButton.OnCheckedChangeListener {

	final AutomaticSpeedTestActivity activity;

	SpeedTaskListener(final AutomaticSpeedTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TmPreferences.setEnableSpeedTest(isChecked);
	}
}
