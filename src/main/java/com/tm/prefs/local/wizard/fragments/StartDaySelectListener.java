/*
 * Stores the start day picked in the data group on entry 1 of the CalendarPageList as a one-based
 * day, so position 0 is day 1. The page is left alone while the owner is initializing.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class StartDaySelectListener implements
		AdapterView.OnItemSelectedListener {
	final CalendarFragment owner;

	StartDaySelectListener(CalendarFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		if(!this.owner.initializing) {
			((CalendarPage) ((CalendarPageList) this.owner.page).getPages()
					.get(1)).setStartDay(position + 1);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {

	}
}
