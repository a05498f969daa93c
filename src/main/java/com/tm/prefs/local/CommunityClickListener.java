/*
 * Opens the community page chosen by the configuration in a viewer activity when the Community
 * preference is tapped.
 */
package com.tm.prefs.local;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.StringIds;

final class CommunityClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    CommunityClickListener(SettingsActivity settings) {
        this.settingsActivity = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The core.flag.tmplus flag picks which of the two URL strings is opened; when the flag is
        // absent or false, the TM address is used.
        if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            intent.setData(Uri.parse(settingsActivity.getString(StringIds.urlGooglePlusCommunityTMplus)));
        } else {
            intent.setData(Uri.parse(settingsActivity.getString(StringIds.urlGooglePlusCommunityTM)));
        }
        settingsActivity.startActivity(intent);
        // Returning false reports the click as not consumed.
        return false;
    }
}
