/*
 * Base of the three wizard page lists. Each supplies a fragment for a position, and the extended
 * flag decides which variant getFragment returns.
 */
package com.tm.prefs.local.wizard.model;

import android.support.v4.app.Fragment;

public abstract class BasePageList {

	protected boolean extended;

	public abstract Fragment getFragment(int pos);

	public final void setExtended(boolean extended) {
		this.extended = extended;
	}

	public final boolean isExtended() {
		return this.extended;
	}
}
