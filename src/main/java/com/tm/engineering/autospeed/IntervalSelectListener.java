/*
 * Stores the chosen interval as the speed test trigger, in minutes as refreshProgress uses it.
 */
package com.tm.engineering.autospeed;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.TmPreferences;
import com.tm.resources.PreferenceResources;

final class IntervalSelectListener implements AdapterView.OnItemSelectedListener {

	final AutomaticSpeedTestActivity activity;

	IntervalSelectListener(final AutomaticSpeedTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes st_intervals_values, which runs parallel to the spinner entries.
		// For example, a value string "30" is stored as 30.
		TmPreferences.setSpeedTestTrigger(Integer.valueOf(activity.getResources().getStringArray(PreferenceResources.st_intervals_values)[position]));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}
}
