/*
 * Keeps an AlarmPage's percent in step with a label whose text looks like "80%", as filled by
 * AlarmFragment2.
 */
package com.tm.prefs.local.wizard.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.tm.prefs.local.wizard.model.AlarmPage;

public final class LimitTextWatcher implements TextWatcher {
    AlarmPage settings;

    public LimitTextWatcher(AlarmPage settings) {
        this.settings = settings;
    }

    public final void afterTextChanged(Editable editable) {
        try {
            // The percent sign is stripped before parsing, so "80%" stores 80; empty or
            // non-numeric text falls to the catch and stores 100.
            int i = Integer.parseInt(editable.toString().replace("%", ""));
            settings.setPercent(i);
        } catch (NumberFormatException localNumberFormatException) {
            localNumberFormatException.printStackTrace();
            settings.setPercent(100);
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
