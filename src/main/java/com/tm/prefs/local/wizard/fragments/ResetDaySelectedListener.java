/*
 * Spinner listener that stores the selected day count on the first page of the calendar fragment's
 * page list.
 */
package com.tm.prefs.local.wizard.fragments;

import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;

final class ResetDaySelectedListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    final CalendarFragment2 page;

    ResetDaySelectedListener(CalendarFragment2 calendarframe)
    {
        page = calendarframe;
    }

    /**
     * The zero-based position becomes a one-based count, so position 4 stores 5; this needs the
     * fragment's page to be a CalendarPageList with at least one page.
     */
    public final void onItemSelected(AdapterView adapterview, android.view.View view, int i, long l)
    {
        ((CalendarPage)((CalendarPageList)page.page).getPages().get(0)).setDays(i + 1);
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
