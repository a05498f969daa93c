/*
 * Assembles the wizard's three page lists in a fixed order: calendar, data, alarm. A stored view
 * state preference tells each list whether to use its extended fragment. The plus flag is read
 * once from the configuration key core.flag.tmplus, defaulting to false, and decides whether the
 * data list includes voice and SMS.
 */
package com.tm.prefs.local.wizard.model;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.TmPreferences;

import java.util.ArrayList;
import java.util.List;

public final class WizardPages {

	private List<BasePageList> pages = new ArrayList<BasePageList>();

	public final List<BasePageList> getPages() {
		return pages;
	}

	private boolean tmPlusEnabled;

	public final boolean isTmPlusEnabled() {
		return this.tmPlusEnabled;
	}

	public WizardPages() {
		this.tmPlusEnabled = CoreMediator.getConfig().getBoolean("core.flag.tmplus",
				false);
		pages.add(new CalendarPageList(TmPreferences.isSwTimeViewState()));
		pages.add(new DataPageList(TmPreferences.isSwUsageViewState(),
				this.tmPlusEnabled));
		pages.add(new AlarmPageList(TmPreferences.isSwAlarmViewState()));
	}
}
