/*
 * Moves the settings list selection to a stored position when run; SettingsActivity posts it to
 * the list view, so it runs later on the UI thread.
 */
package com.tm.prefs.local;

/**
 * Scrolls the settings list to the given position
 */
final class ScrollToPreference implements Runnable {
    final int position;
    final SettingsActivity settingsActivity;

    /**
     * Constructor
     */
    ScrollToPreference(SettingsActivity settingsActivity, int position) {
        this.settingsActivity = settingsActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        settingsActivity.listView.setSelection(position);
    }
}
