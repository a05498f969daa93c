/*
 * Moves the pager to the tab just selected, using the tab's index rather than its tag, so tab
 * order must match page order.
 */
package com.tm.prefs.local.wizard;

import android.widget.TabHost;

final class WizardTabChangeListener implements TabHost.OnTabChangeListener {

	final SetupWizardActivity activity;

	WizardTabChangeListener(SetupWizardActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onTabChanged(String tabId) {

		int position = activity.tabHost.getCurrentTab();
		activity.pager.setCurrentItem(position);		

	}
}
