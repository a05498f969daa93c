/*
 * Spinner listener that stores the selected start day on the first page of the calendar fragment's
 * page list.
 */
package com.tm.prefs.local.wizard.fragments;

import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class PeriodSelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final CalendarFragment2 page;

    PeriodSelectedListener(CalendarFragment2 calendarframe)
    {
        page = calendarframe;
    }

    /**
     * The zero-based position becomes a one-based day, so position 0 stores 1; this needs the
     * fragment's page to be a CalendarPageList with at least one page.
     */
    public final void onItemSelected(AdapterView adapterview, android.view.View view, int i, long l)
    {
        ((CalendarPage)((CalendarPageList)page.page).getPages().get(0)).setStartDay(i + 1);
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
