/*
 * Stores the number of days picked in the data group's days spinner on entry 1 of the
 * CalendarPageList, unless the owner is initializing. The zero-based position becomes one-based
 * days, so position 0 means 1 day.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class DaysSelectListener implements AdapterView.OnItemSelectedListener {
	final CalendarFragment owner;

	DaysSelectListener(CalendarFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		if(!this.owner.initializing) {
			((CalendarPage) ((CalendarPageList) this.owner.page).getPages()
					.get(1)).setDays(position + 1);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {

	}
}
