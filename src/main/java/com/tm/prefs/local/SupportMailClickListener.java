/*
 * Builds a plain-text send intent addressed to the support address, with the translators' subject
 * and body taken from string resources, and starts it when the Translators preference is tapped.
 */
package com.tm.prefs.local;

import android.content.Intent;
import android.preference.Preference;

import com.tm.resources.StringIds;

final class SupportMailClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    /**
     * Constructor
     */
    SupportMailClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{settingsActivity.getString(StringIds.urlsupport)});
        intent.putExtra(Intent.EXTRA_SUBJECT, settingsActivity.getString(StringIds.radioopt_config_translators_mail_subject));
        intent.putExtra(Intent.EXTRA_TEXT, settingsActivity.getString(StringIds.radioopt_config_translators_mail_text));
        settingsActivity.startActivity(intent);
        return false;
    }
}
