/*
 * Base of each wizard page fragment here. onCreate reads the "pos" argument set by each
 * newInstance and asks the host SetupWizardActivity for the page list at that position, which
 * subclasses then cast to their own list type in onCreateView.
 */
package com.tm.prefs.local.wizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.prefs.local.wizard.model.BasePageList;

public abstract class WizardPageFragment extends Fragment {
    protected boolean extended = false;
    protected int position;
    protected BasePageList page;

    public final boolean isExtended() {
        return this.extended;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * Arguments must be set before this runs, as the newInstance factories do, and the host must
     * be a SetupWizardActivity.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.position = getArguments().getInt("pos", 0);
        this.page = ((SetupWizardActivity) getActivity()).getPage(this.position);
    }
}
