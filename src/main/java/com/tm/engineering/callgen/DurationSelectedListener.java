/*
 * Copies the duration chosen in the MO duration spinner into the activity; the value stays unsaved
 * until MoCheckedListener persists it.
 */
package com.tm.engineering.callgen;

import android.view.View;
import android.widget.AdapterView;

import com.tm.resources.PreferenceResources;

final class DurationSelectedListener
		implements
			AdapterView.OnItemSelectedListener {

	final CallgeneratorActivity	activity;

	DurationSelectedListener(CallgeneratorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapter, View v, int pos,
			long id) {
		// The position from the label list indexes this values array, so both arrays must keep the
		// same order.
		String[] callDuration = activity.getResources().getStringArray(
				PreferenceResources.call_duration_values);
		activity.setCallDuration(Integer.valueOf(callDuration[pos]));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {

	}

}
