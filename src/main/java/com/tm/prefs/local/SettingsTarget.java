/*
 * Names the settings rows that a "preference" intent extra can open, by ordinal.
 */
package com.tm.prefs.local;

public enum SettingsTarget {
    WIZARD, WARNING, DATA_USED, LOC_HOME, LOC_WORK, BACKGROUND_SPEED;

    public static SettingsTarget[] copyValues() {
        return values().clone();
    }
}
