/*
 * Mirrors a warning checkbox into an AlarmPage's enabled flag and enables or disables each listed
 * widget to match, so in AlarmFragment2 the limit seek bar, its label and the sound checkbox
 * follow the warning checkbox.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.tm.prefs.local.wizard.model.AlarmPage;

final class WarningCheckListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final int[] ids;
    final AlarmPage settings;

    WarningCheckListener(AlarmPage settings, int[] ids, View view) {
        this.settings = settings;
        this.ids = ids;
        this.view = view;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.settings.setEnabled(checked);
        for (int id : ids) {
            this.view.findViewById(id).setEnabled(checked);
        }
    }
}
