/*
 * Reacts to a period choice for the voice controls of CalendarFragment. It stores the period in
 * the CalendarPage at index 2 of the owner's page list, then shows or hides the owner's voice
 * start-day and day-count controls. The model write is skipped while the owner is initializing,
 * but the visibility switch always runs, so the layout follows whatever selection is current. Its
 * switch matches the one in CalendarFragment2.onCreateView and SecondPeriodListener, so changing
 * the period mapping means changing all three.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.PreferenceResources;

final class LimitPeriodListener implements AdapterView.OnItemSelectedListener {
    final CalendarFragment owner;

    LimitPeriodListener(CalendarFragment owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView<?> paramAdapterView,
                                     View paramView, int paramInt, long paramLong) {
        // The spinner position itself is stored as the period, so spinner order and period codes
        // must stay aligned.
        if (!this.owner.initializing) {
            ((CalendarPage) ((CalendarPageList) this.owner.page)
                    .getPages().get(2)).setPeriod(paramInt);
        }
        // Every optional control is hidden first, so each case only has to show what it needs.
        this.owner.voiceStartDayLabel.setVisibility(View.GONE);
        this.owner.voiceStartDay.setVisibility(View.GONE);
        this.owner.voiceDaysLabel.setVisibility(View.GONE);
        this.owner.voiceDays.setVisibility(View.GONE);
        // Case 1 uses the weekly start-day entries, cases 2 and 4 keep every optional control
        // hidden, case 3 adds the day count, and 0 and unlisted positions use limit_startday.
        switch (paramInt) {
            case 0:
                // A new adapter is put on the start-day spinner on every period change, even when
                // the entry list is the same.
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.voiceStartDay,
                        PreferenceResources.limit_startday);
                owner.voiceStartDayLabel.setVisibility(View.VISIBLE);
                owner.voiceStartDay.setVisibility(View.VISIBLE);
                break;
            case 1:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.voiceStartDay,
                        PreferenceResources.radioopt_limit_startday_week);
                owner.voiceStartDayLabel.setVisibility(View.VISIBLE);
                owner.voiceStartDay.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                break;
            case 3:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.voiceStartDay,
                        PreferenceResources.limit_startday);
                owner.voiceStartDayLabel.setVisibility(View.VISIBLE);
                owner.voiceStartDay.setVisibility(View.VISIBLE);
                owner.voiceDaysLabel.setVisibility(View.VISIBLE);
                owner.voiceDays.setVisibility(View.VISIBLE);
                break;
            default:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.voiceStartDay,
                        PreferenceResources.limit_startday);
                owner.voiceStartDayLabel.setVisibility(View.VISIBLE);
                owner.voiceStartDay.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void onNothingSelected(AdapterView<?> paramAdapterView) {
    }
}
