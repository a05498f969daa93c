/*
 * Stores the start day picked in a spinner into the CalendarPage at index 2 of the owner's page
 * list as a one-based value, so position 0 becomes day 1; selections made while the owner's
 * initializing flag is set are ignored.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class LimitStartDayListener implements AdapterView.OnItemSelectedListener {
    final CalendarFragment owner;

    LimitStartDayListener(CalendarFragment owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!this.owner.initializing) {
            ((CalendarPage) ((CalendarPageList) this.owner.page)
                    .getPages().get(2)).setStartDay(1 + i);
        }
    }

    public final void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
