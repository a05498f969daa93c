/*
 * Single callback that the wizard activity implements; save persists the wizard's settings.
 */
package com.tm.prefs.local.wizard;

public interface WizardListener {
	public void save();
}
