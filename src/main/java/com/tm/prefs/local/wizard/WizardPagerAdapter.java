/*
 * Supplies one fragment per wizard page list, each built by the list's own getFragment.
 * getItemPosition is what lets a toggle rebuild a page. When a fragment's extended flag no longer
 * matches its page list, POSITION_NONE makes the pager drop that fragment and call getItem again
 * after notifyDataSetChanged.
 */
package com.tm.prefs.local.wizard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tm.prefs.local.wizard.fragments.WizardPageFragment;
import com.tm.prefs.local.wizard.model.BasePageList;

public final class WizardPagerAdapter extends FragmentStatePagerAdapter {

	final SetupWizardActivity activity;

	public WizardPagerAdapter(SetupWizardActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.pages.getPages().size();
	}

	@Override
	public final Fragment getItem(int position) {
		return activity.pages.getPages().get(position).getFragment(position);
	}

	@Override
	public final int getItemPosition(Object object) {
		try{
			WizardPageFragment fragment = (WizardPageFragment) object;
	
			final BasePageList currPage = activity.pages.getPages().get(fragment.getPosition());
			if (fragment.isExtended() != currPage.isExtended()){
				return POSITION_NONE;
			} else{
				return POSITION_UNCHANGED;
			}
		} catch (ClassCastException e){
			// Objects that are not a WizardPageFragment are always kept as they are.
			return POSITION_UNCHANGED;
		}
	}
}
