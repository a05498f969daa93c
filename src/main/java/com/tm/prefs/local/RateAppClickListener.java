package com.tm.prefs.local;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.zalrerix.monitoring.CoreMediator;

/**
 * Opens the app's page in the store and records the rating as done, so the rating prompt stops.
 */
final class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    RateAppClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        TmPreferences.markRatingDone();
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + settingsActivity.getPackageName()));
        try {
            settingsActivity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            CoreMediator.logError(e);
        }
        return false;
    }
}
