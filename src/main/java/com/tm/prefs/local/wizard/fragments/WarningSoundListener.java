/*
 * Copies the sound checkbox state into the AlarmPage's sound flag on every change.
 */
package com.tm.prefs.local.wizard.fragments;

import android.widget.CompoundButton;

import com.tm.prefs.local.wizard.model.AlarmPage;

public final class WarningSoundListener implements CompoundButton.OnCheckedChangeListener {
    AlarmPage settings;

    public WarningSoundListener(AlarmPage settings) {
        this.settings = settings;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.settings.setSound(checked);
    }
}
