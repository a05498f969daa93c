package com.tm.prefs.local.wizard.model;

import android.support.v4.app.Fragment;

import com.tm.prefs.local.wizard.fragments.CalendarFragment;
import com.tm.prefs.local.wizard.fragments.CalendarFragment2;
import com.tm.usage.UsageLimitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Four period entries read from the usage limits: index 1 is data, 2 is voice and 3 is SMS. Start
 * day and number of days are one-based in the pages (the stored week start is 0-based, see
 * CalendarPage), and the fragments subtract 1 to get spinner positions.
 */
public final class CalendarPageList extends BasePageList {
	private List pages = new ArrayList();

	public CalendarPageList(boolean extended) {
		this.extended = extended;
		UsageLimitManager usageLimitManager = UsageLimitManager.getInstance();

		// Entry 0 repeats the data values; the fragments read entries 1 to 3.
		{
			CalendarPage calendarPage = new CalendarPage(this);
			calendarPage.setPeriod(usageLimitManager.getTrafficLimitOff().getPeriod());
			calendarPage.setStoredStartDay(usageLimitManager.getTrafficLimitOff()
					.getStartDay());
			calendarPage.setDays(usageLimitManager.getTrafficLimitOff().getNumberDay());
			pages.add(calendarPage);
		}

		{
			CalendarPage calendarPage = new CalendarPage(this);
			calendarPage.setPeriod(usageLimitManager.getTrafficLimitOff().getPeriod());
			calendarPage.setStoredStartDay(usageLimitManager.getTrafficLimitOff()
					.getStartDay());
			calendarPage.setDays(usageLimitManager.getTrafficLimitOff().getNumberDay());
			pages.add(calendarPage);
		}

		{
			CalendarPage calendarPage = new CalendarPage(this);
			calendarPage.setPeriod(usageLimitManager.getVoiceLimitOff().getPeriod());
			calendarPage.setStoredStartDay(usageLimitManager.getVoiceLimitOff().getStartDay());
			calendarPage.setDays(usageLimitManager.getVoiceLimitOff().getNumberDay());
			pages.add(calendarPage);
		}

		{
			CalendarPage calendarPage = new CalendarPage(this);
			calendarPage.setPeriod(usageLimitManager.getSmsLimitOff().getPeriod());
			calendarPage.setStoredStartDay(usageLimitManager.getSmsLimitOff().getStartDay());
			calendarPage.setDays(usageLimitManager.getSmsLimitOff().getNumberDay());
			pages.add(calendarPage);
		}
	}

	public final List getPages() {
		return pages;
	}

	/**
	 * Picks the compact fragment unless extended is set. pos is only forwarded as a fragment
	 * argument.
	 */
	@Override
	public final Fragment getFragment(int pos) {
		Fragment fragment = null;
		if(!this.extended) {
			fragment = CalendarFragment2.newInstance(pos);
		} else {
			fragment = CalendarFragment.newInstance(pos);
		}

		return fragment;
	}
}
