/*
 * Handles an "unlimited" checkbox. On every toggle it zeroes the paired text and seek bar, then
 * enables or disables all listed widgets opposite to the checkbox.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

final class UnlimitedCheckListener implements CompoundButton.OnCheckedChangeListener {
    final View view;
    final int[] ids;
    final UsageExtendedFragment owner;
    final boolean inverted;

    UnlimitedCheckListener(UsageExtendedFragment owner, View view, int[] ids) {
        this.owner = owner;
        // Always true here, so a checked box disables the widgets and an unchecked box enables
        // them.
        this.inverted = true;
        this.view = view;
        this.ids = ids;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // ids[1] is expected to be the text field and ids[0] the seek bar. The instanceof checks
        // skip either reset when the id names another widget, as with the data checkbox, whose
        // ids[0] is a RadioGroup, so only its text becomes "0".
        if (this.view.findViewById(ids[1]) instanceof TextView) {
            ((TextView) this.view.findViewById(ids[1])).setText("0");
        }

        if (this.view.findViewById(ids[0]) instanceof SeekBar) {
            ((SeekBar) this.view.findViewById(ids[0])).setProgress(0);
        }
        boolean enable;
        int i = ids.length;
        for (int j = 0; j < i; j++) {
            View view = this.view.findViewById(ids[j]);
            if (inverted) {
                enable = !checked;
            } else {
                enable = checked;
            }
            view.setEnabled(enable);
        }
    }
}
