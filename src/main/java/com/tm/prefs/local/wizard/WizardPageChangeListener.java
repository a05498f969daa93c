/*
 * Keeps the tab bar in step with the pager. On each page change it selects the matching tab and
 * tints every other icon white.
 */
package com.tm.prefs.local.wizard;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.tm.resources.ColorResources;

final class WizardPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	final SetupWizardActivity activity;

	WizardPageChangeListener(SetupWizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		TabWidget widget = activity.tabHost.getTabWidget();
		
		for (int i = 0; i<widget.getTabCount(); i++){
			if (i != position){
				ImageView image = (ImageView) widget.getChildTabViewAt(i).findViewById(android.R.id.icon);
				image.setColorFilter(activity.getResources().getColor( android.R.color.white));
			}
		}
		
		// setCurrentTab may trigger WizardTabChangeListener, which sets the pager to this same
		// position.
		activity.tabHost.setCurrentTab(position);
		ImageView image = (ImageView) widget.getChildTabViewAt(position).findViewById(android.R.id.icon);
		// The selected tab's icon is tinted only after the loop has whitened the others, so
		// exactly one icon is highlighted.
		image.setColorFilter(activity.getResources().getColor( ColorResources.radioopt_cyan));
		
		// Button labels depend on the new position and the new page's extended flag.
		activity.updateButtons();
	}
}
