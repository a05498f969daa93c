/*
 * Reacts to a period pick in the data group of CalendarFragment. Unless the owner is initializing,
 * it stores the position as the period of entry 1. It then hides the start day and days controls
 * and shows the ones the period needs, the same way onCreateView does.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.PreferenceResources;

final class PeriodSelectListener implements AdapterView.OnItemSelectedListener {
	final CalendarFragment owner;

	PeriodSelectListener(CalendarFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {
		if(!this.owner.initializing) {
			((CalendarPage) ((CalendarPageList) this.owner.page).getPages()
					.get(1)).setPeriod(position);
		}

		// Visibility 8 is View.GONE and 0 is View.VISIBLE. This part runs even while the owner is
		// initializing, so the layout always matches the picked position.
		this.owner.dataStartDayLabel.setVisibility(8);
		this.owner.dataStartDay.setVisibility(8);
		this.owner.dataDaysLabel.setVisibility(8);
		this.owner.dataDays.setVisibility(8);

		// Period 1 refills the start day spinner with the week day array; period 0, 3 or any
		// unlisted value refills it with the start day array. Periods 2 and 4 leave every control
		// hidden, and 3 also shows the number of days picker.
		switch(position) {
		case 0:
			CalendarFragment2.populateSpinner(this.owner.getActivity(),
					this.owner.dataStartDay, PreferenceResources.limit_startday);
			this.owner.dataStartDayLabel.setVisibility(0);
			this.owner.dataStartDay.setVisibility(0);
			break;
		case 1:
			CalendarFragment2.populateSpinner(this.owner.getActivity(),
					this.owner.dataStartDay,
					PreferenceResources.radioopt_limit_startday_week);
			this.owner.dataStartDayLabel.setVisibility(0);
			this.owner.dataStartDay.setVisibility(0);
			break;
		case 2:
		case 4:
			break;
		case 3:
			CalendarFragment2.populateSpinner(this.owner.getActivity(),
					this.owner.dataStartDay, PreferenceResources.limit_startday);
			this.owner.dataStartDayLabel.setVisibility(0);
			this.owner.dataStartDay.setVisibility(0);
			this.owner.dataDaysLabel.setVisibility(0);
			this.owner.dataDays.setVisibility(0);
			break;
		default:
			CalendarFragment2.populateSpinner(this.owner.getActivity(),
					this.owner.dataStartDay, PreferenceResources.limit_startday);

			this.owner.dataStartDayLabel.setVisibility(0);
			this.owner.dataStartDay.setVisibility(0);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {

	}
}
