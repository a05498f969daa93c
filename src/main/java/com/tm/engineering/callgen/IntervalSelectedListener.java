/*
 * Copies the interval chosen in the MO interval spinner into the activity; the value stays unsaved
 * until MoCheckedListener persists it.
 */
package com.tm.engineering.callgen;

import android.view.View;
import android.widget.AdapterView;

import com.tm.resources.PreferenceResources;

final class IntervalSelectedListener
		implements
			AdapterView.OnItemSelectedListener {

	final CallgeneratorActivity	activity;

	IntervalSelectedListener(CallgeneratorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapter, View v, int pos,
			long id) {
		// The position from the label list indexes this values array, so both arrays must keep the
		// same order.
		String[] callIntervals = activity.getResources().getStringArray(
				PreferenceResources.call_intervals_values);
		activity.setCallInterval(Integer.valueOf(callIntervals[pos]));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {

	}

}
