/*
 * Writes the day count chosen in a spinner into the CalendarPage at index 2 of the owner's page
 * list, turning the zero-based position into a one-based count, so position 0 stores 1. Nothing is
 * written while the owner's initializing flag is set.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class LimitDaysListener implements AdapterView.OnItemSelectedListener {
    final CalendarFragment owner;

    LimitDaysListener(CalendarFragment owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view,
                                     int i, long l) {
        if (!this.owner.initializing) {
            ((CalendarPage) ((CalendarPageList) this.owner.page)
                    .getPages().get(2)).setDays(1 + i);
        }

    }

    public final void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
