/*
 * Builds the alarm page of the wizard from the current usage limits and picks which fragment shows
 * it. The constructor reads the warning settings of the data, voice and SMS limits from the
 * UsageLimitManager singleton into four AlarmPage entries. AlarmFragment reads those entries by
 * index. getFragment returns the simple or the extended fragment depending on the extended flag.
 */
package com.tm.prefs.local.wizard.model;

import android.support.v4.app.Fragment;

import com.tm.prefs.local.wizard.fragments.AlarmFragment;
import com.tm.prefs.local.wizard.fragments.AlarmFragment2;
import com.tm.usage.UsageLimitManager;

import java.util.ArrayList;
import java.util.List;

public final class AlarmPageList extends BasePageList {

	/**
	 * Mutable list returned as is by getPages. Fragments cast its entries to AlarmPage and rely on
	 * the order data, data, voice, SMS.
	 */
	private List pages = new ArrayList();

	public final List getPages() {
		return this.pages;
	}

	public AlarmPageList(boolean extended) {
		this.extended = extended;
		UsageLimitManager usageLimitManager = UsageLimitManager.getInstance();

		// Entry 0 repeats the data values; the fragments read entries 1 to 3.
		{
			AlarmPage alarmPage = new AlarmPage(this);
			alarmPage.setEnabled(usageLimitManager.getTrafficLimitOff().isWarningEnabled());
			// The percent comes from getPriorWarningLimit and the sound flag from isLimitEnabled
			// of the same limit.
			alarmPage.setPercent(usageLimitManager.getTrafficLimitOff().getPriorWarningLimit());
			alarmPage.setSound(usageLimitManager.getTrafficLimitOff().isLimitEnabled());
			pages.add(alarmPage);
		}

		{
			AlarmPage alarmPage = new AlarmPage(this);
			alarmPage.setEnabled(usageLimitManager.getTrafficLimitOff().isWarningEnabled());
			alarmPage.setPercent(usageLimitManager.getTrafficLimitOff().getPriorWarningLimit());
			alarmPage.setSound(usageLimitManager.getTrafficLimitOff().isLimitEnabled());
			pages.add(alarmPage);
		}

		{
			AlarmPage alarmPage = new AlarmPage(this);
			alarmPage.setEnabled(usageLimitManager.getVoiceLimitOff().isWarningEnabled());
			alarmPage.setPercent(usageLimitManager.getVoiceLimitOff().getPriorWarningLimit());
			alarmPage.setSound(usageLimitManager.getVoiceLimitOff().isLimitEnabled());
			pages.add(alarmPage);
		}

		{
			AlarmPage alarmPage = new AlarmPage(this);
			alarmPage.setEnabled(usageLimitManager.getSmsLimitOff().isWarningEnabled());
			alarmPage.setPercent(usageLimitManager.getSmsLimitOff().getPriorWarningLimit());
			alarmPage.setSound(usageLimitManager.getSmsLimitOff().isLimitEnabled());
			pages.add(alarmPage);
		}
	}

	@Override
	public final Fragment getFragment(int pos) {
		Fragment fragment = null;
		// When not extended this selects AlarmFragment2, and when extended AlarmFragment. pos is
		// handed on unchanged, and a new fragment is created on every call.
		if(!this.extended) {
			fragment = AlarmFragment2.newInstance(pos);
		} else {
			fragment = AlarmFragment.newInstance(pos);
		}

		return fragment;
	}
}
