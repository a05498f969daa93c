/*
 * Spinner listener for the period choice: it stores the chosen position on the first calendar
 * page, then shows only the start-day and days controls that fit that period, refilling the
 * start-day spinner with the matching list.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.PreferenceResources;

final class UsageLimitListener implements
        AdapterView.OnItemSelectedListener {
    final CalendarFragment2 page;

    UsageLimitListener(CalendarFragment2 calendarframe) {
        page = calendarframe;
    }

    /**
     * The raw position is stored as the period, unlike the start-day and days listeners, which add
     * one.
     */
    public final void onItemSelected(AdapterView adapterview, android.view.View view, int i,
            long l) {
        ((CalendarPage)((CalendarPageList)page.page).getPages().get(0)).setPeriod(i);
        // Every control is hidden first, so each case below only has to show what it needs.
        page.startDayLabel.setVisibility(View.GONE);
        page.startDaySpinner.setVisibility(View.GONE);
        page.daysLabel.setVisibility(View.GONE);
        page.daysSpinner.setVisibility(View.GONE);
        switch (i)
        {
        // Position 0 and any unlisted position show the start-day spinner filled from
        // limit_startday.
        case 0:
        default:
            CalendarFragment2.populateSpinner(page.getActivity(), page.startDaySpinner, PreferenceResources.limit_startday);
            page.startDayLabel.setVisibility(View.VISIBLE);
            page.startDaySpinner.setVisibility(View.VISIBLE);
            return;

        // Position 1 refills the start-day spinner from the weekly list before showing it.
        case 1:
            CalendarFragment2.populateSpinner(page.getActivity(), page.startDaySpinner, PreferenceResources.radioopt_limit_startday_week);
            page.startDayLabel.setVisibility(View.VISIBLE);
            page.startDaySpinner.setVisibility(View.VISIBLE);
            return;

        // Positions 2 and 4 leave all four controls hidden.
        case 2:
        case 4:
            return;

        // Position 3 is the only case that also shows the days controls, next to the start-day
        // spinner.
        case 3:
            CalendarFragment2.populateSpinner(page.getActivity(), page.startDaySpinner, PreferenceResources.limit_startday);
            page.startDayLabel.setVisibility(View.VISIBLE);
            page.startDaySpinner.setVisibility(View.VISIBLE);
            page.daysLabel.setVisibility(View.VISIBLE);
            page.daysSpinner.setVisibility(View.VISIBLE);
            return;
        }
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
