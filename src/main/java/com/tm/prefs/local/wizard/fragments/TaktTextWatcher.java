/*
 * Copies a number typed into one of two range fields into one slot of a DataPage's range array,
 * then stores the array back with setRange.
 */
package com.tm.prefs.local.wizard.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.tm.prefs.local.wizard.model.DataPage;

final class TaktTextWatcher implements TextWatcher {
    DataPage model;
    /**
     * Slot of the range array this field edits; UsageExtendedFragment uses 0 and 1.
     */
    int index;
    final UsageExtendedFragment owner;

    public TaktTextWatcher(UsageExtendedFragment owner, DataPage page, int i) {
        this.owner = owner;
        this.model = page;
        this.index = i;
    }

    public final void afterTextChanged(Editable editable) {
        int[] packetRange = this.model.getRange();
        try {
            // Text that is empty or not an integer leaves the slot as it was, but setRange is
            // still called with the array from getRange.
            int i = Integer.parseInt(editable.toString());
            packetRange[this.index] = i;
        } catch (NumberFormatException localNumberFormatException) {
        }
        this.model.setRange(packetRange);
    }

    public final void beforeTextChanged(CharSequence charSequence, int start,
                                        int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start,
                                    int before, int count) {
    }
}
