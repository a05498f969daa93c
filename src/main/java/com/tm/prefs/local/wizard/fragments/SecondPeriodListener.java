/*
 * Reacts to a period choice for the SMS controls of CalendarFragment. It stores the period in the
 * CalendarPage at index 3 of the owner's page list, then shows or hides the owner's SMS start-day
 * and day-count controls. The model write is skipped while the owner is initializing, but the
 * visibility switch always runs so the layout tracks the current selection. Its period mapping is
 * the same as in LimitPeriodListener and CalendarFragment2.onCreateView and must be changed
 * together with them.
 */
package com.tm.prefs.local.wizard.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.PreferenceResources;

final class SecondPeriodListener implements AdapterView.OnItemSelectedListener {

    final CalendarFragment owner;

    SecondPeriodListener(CalendarFragment owner) {
        this.owner = owner;
    }

    public final void onItemSelected(AdapterView<?> paramAdapterView,
                                     View paramView, int paramInt, long paramLong) {
        // The raw spinner position is the stored period, so position and period code must keep the
        // same order.
        if (!this.owner.initializing) {
            ((CalendarPage) ((CalendarPageList) this.owner.page)
                    .getPages().get(3)).setPeriod(paramInt);
        }
        // Everything is hidden first; each case then shows only its own controls.
        this.owner.smsStartDayLabel.setVisibility(View.GONE);
        this.owner.smsStartDay.setVisibility(View.GONE);
        this.owner.smsDaysLabel.setVisibility(View.GONE);
        this.owner.smsDays.setVisibility(View.GONE);
        // Case 1 uses the weekly start-day entries, cases 2 and 4 show no optional control, case 3
        // adds the day count, and 0 and unlisted positions use limit_startday.
        switch (paramInt) {
            case 0:
                // The SMS start-day spinner gets a new adapter on each period change, even if the
                // entry list does not change.
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.smsStartDay,
                        PreferenceResources.limit_startday);
                owner.smsStartDayLabel.setVisibility(View.VISIBLE);
                owner.smsStartDay.setVisibility(View.VISIBLE);
                break;
            case 1:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.smsStartDay,
                        PreferenceResources.radioopt_limit_startday_week);
                owner.smsStartDayLabel.setVisibility(View.VISIBLE);
                owner.smsStartDay.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                break;
            case 3:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.smsStartDay,
                        PreferenceResources.limit_startday);
                owner.smsStartDayLabel.setVisibility(View.VISIBLE);
                owner.smsStartDay.setVisibility(View.VISIBLE);
                owner.smsDaysLabel.setVisibility(View.VISIBLE);
                owner.smsDays.setVisibility(View.VISIBLE);
                break;
            default:
                CalendarFragment2.populateSpinner(owner.getActivity(), owner.smsStartDay,
                        PreferenceResources.limit_startday);
                owner.smsStartDayLabel.setVisibility(View.VISIBLE);
                owner.smsStartDay.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void onNothingSelected(AdapterView<?> paramAdapterView) {
    }

}
