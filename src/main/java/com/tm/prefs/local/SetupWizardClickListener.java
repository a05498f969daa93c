/*
 * Starts SetupWizardActivity from the settings screen when the setup wizard preference is tapped,
 * and returns false so the click is reported as not consumed.
 */
package com.tm.prefs.local;

import android.preference.Preference;

import com.tm.database.AppHelper;
import com.tm.prefs.local.wizard.SetupWizardActivity;

final class SetupWizardClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    /**
     * Constructor
     */
    SetupWizardClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        AppHelper.startActivityOfClass(settingsActivity, SetupWizardActivity.class);

        return false;
    }
}
