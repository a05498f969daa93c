/*
 * Handles a preference click by passing the stored activity to DialogFactory.emptyDialog.
 */
package com.tm.prefs.local;

import android.app.Activity;
import android.preference.Preference;

import com.tm.database.DialogFactory;

/**
 * Opens the What's New list.
 */
final class WhatsNewClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    final Activity activity;


    /**
     * Constructor
     */
    WhatsNewClickListener(SettingsActivity settingsActivity, Activity activity) {
        this.settingsActivity = settingsActivity;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        DialogFactory.emptyDialog(activity);

        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs after the dialog call.
        return false;
    }
}
