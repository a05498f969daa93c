/*
 * Builds the usage limit page of the wizard from the UsageLimitManager singleton and picks its
 * fragment. Unlike the calendar and alarm lists, it has no repeated first entry: index 0 is data.
 * Only when full is set are index 1 voice and index 2 SMS added, so it holds one or three items.
 * getFragment returns UsageWizardFragment when not extended and UsageExtendedFragment otherwise.
 */
package com.tm.prefs.local.wizard.model;

import android.support.v4.app.Fragment;

import com.tm.prefs.local.wizard.fragments.UsageExtendedFragment;
import com.tm.prefs.local.wizard.fragments.UsageWizardFragment;
import com.tm.usage.UsageLimitManager;

import java.util.ArrayList;
import java.util.List;

public final class DataPageList extends BasePageList {

	private boolean full;
	private List items = new ArrayList();

	public final boolean isFull() {
		return this.full;
	}

	public DataPageList(boolean extended, boolean full) {
		this.extended = extended;
		this.full = full;
		UsageLimitManager usageLimitManager = UsageLimitManager.getInstance();

		{
			DataPage dataPage = new DataPage(this);
			dataPage.setLimit(usageLimitManager.getTrafficLimitOff().getLimitBytes());
			items.add(dataPage);
		}

		// Voice and SMS limits are only offered with the plus feature.
		if(this.full) {
			{
				DataPage dataPage = new DataPage(this);
				// Voice reads getLimit instead of getLimitBytes, and it is the only entry whose
				// range is set, from getTakt.
				dataPage.setLimit(usageLimitManager.getVoiceLimitOff().getLimit());
				dataPage.setRange(usageLimitManager.getVoiceLimitOff().getTakt());
				items.add(dataPage);
			}

			{
				DataPage dataPage = new DataPage(this);
				dataPage.setLimit(usageLimitManager.getSmsLimitOff().getLimitBytes());
				items.add(dataPage);
			}
		}
	}

	public final List getItems() {
		return items;
	}

	@Override
	public final Fragment getFragment(int position) {
		Fragment fragment = null;

		if(!this.extended) {
			fragment = UsageWizardFragment.newInstance(position);
		} else {
			fragment = UsageExtendedFragment.newInstance(position);
		}

		return fragment;
	}
}
