/*
 * On click, moves the pager one page forward, or finishes the activity on the last page, which
 * then saves through onDestroy.
 */
package com.tm.prefs.local.wizard;

import android.view.View;

final class WizardNextListener implements View.OnClickListener {

	final SetupWizardActivity activity;

	WizardNextListener(SetupWizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if ( activity.pager.getCurrentItem() == activity.pagerAdapter.getCount() - 1){
			activity.finish();
		} else{
			activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
		}	
	}
}
