/*
 * Flips the current page list between the simple and extended views.
 */
package com.tm.prefs.local.wizard;

import android.view.View;

import com.tm.prefs.local.wizard.model.BasePageList;

final class WizardToggleListener implements View.OnClickListener {

	final SetupWizardActivity activity;

	WizardToggleListener(SetupWizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		BasePageList page = activity.pages.getPages().get( activity.pager.getCurrentItem());
		
		page.setExtended( !page.isExtended());
		// notifyDataSetChanged makes WizardPagerAdapter compare the flags and rebuild this page's
		// fragment; updateButtons then relabels the toggle.
		activity.pager.getAdapter().notifyDataSetChanged();
		activity.updateButtons();
	}

}
