/*
 * Builds the simple calendar page of the setup wizard: a period spinner plus optional start-day
 * and day-count spinners, seeded from the first CalendarPage of the page list. The period
 * selection decides which optional controls are visible and which entry list the start-day spinner
 * uses; the same switch appears in LimitPeriodListener and SecondPeriodListener. Spinner adapters
 * are built by populateSpinner, which those listeners also call, and the change listeners are
 * attached only after every initial selection is in place.
 */
package com.tm.prefs.local.wizard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class CalendarFragment2 extends WizardPageFragment {
    Spinner startDaySpinner;
    Spinner daysSpinner;
    TextView startDayLabel;
    TextView daysLabel;
    private Spinner periodSpinner;

    public CalendarFragment2() {
        this.extended = false;
    }

    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        CalendarFragment2 calendarFragment2 = new CalendarFragment2();
        calendarFragment2.setArguments(bundle);
        return calendarFragment2;
    }

    /**
     * Looks the spinner up by id and hands it to populateSpinner, returning that same spinner.
     */
    public static Spinner bindSpinner(Context context, View view, int spinnerId, int entriesId) {
        return populateSpinner(context, (Spinner) view.findViewById(spinnerId), entriesId);
    }

    /**
     * Builds a new adapter from the string-array resource entriesId on each call and replaces any
     * adapter already on the spinner, so a wanted selection must be set again afterwards.
     */
    public static Spinner populateSpinner(Context context, Spinner spinner, int entriesId) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, entriesId, LayoutIds.elem_settings_wizzard_simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        return spinner;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutIds.fragment_wizard_calendar_simple, viewGroup, false);
        this.startDayLabel = (TextView) view.findViewById(ResourceIds.textview_startday);
        this.daysLabel = (TextView) view.findViewById(ResourceIds.textview_number_of_days);
        FragmentActivity activity = getActivity();
        this.periodSpinner = bindSpinner(activity, view, ResourceIds.spinner_limit_period, PreferenceResources.radioopt_limit_periods);
        this.startDaySpinner = bindSpinner(activity, view, ResourceIds.spinner_limit_startday, PreferenceResources.limit_startday);
        this.daysSpinner = bindSpinner(activity, view, ResourceIds.spinner_limit_number_of_days, PreferenceResources.limit_startday);
        // The page for this fragment must be a CalendarPageList; only entry 0 is read here.
        List<CalendarPage> list = ((CalendarPageList) this.page).getPages();
        this.periodSpinner.setSelection(list.get(0).getPeriod(), false);
        // Days are stored from 1 while spinner positions start at 0, so a stored 7 selects
        // position 6.
        this.daysSpinner.setSelection(list.get(0).getDays() - 1, false);
        // All optional controls start hidden; the switch below shows only those the current period
        // needs.
        this.startDayLabel.setVisibility(View.GONE);
        this.startDaySpinner.setVisibility(View.GONE);
        this.daysLabel.setVisibility(View.GONE);
        this.daysSpinner.setVisibility(View.GONE);
        // Period positions map to: 0 and any unlisted value show the start day with the
        // limit_startday entries, 1 shows it with the weekly entries, 2 and 4 show nothing more,
        // and 3 shows both start day and day count.
        switch (this.periodSpinner.getSelectedItemPosition()) {
            case 0:
                populateSpinner(getActivity(), this.startDaySpinner, PreferenceResources.limit_startday);
                this.startDayLabel.setVisibility(View.VISIBLE);
                this.startDaySpinner.setVisibility(View.VISIBLE);
                break;
            case 1:
                populateSpinner(getActivity(), this.startDaySpinner, PreferenceResources.radioopt_limit_startday_week);
                this.startDayLabel.setVisibility(View.VISIBLE);
                this.startDaySpinner.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                break;
            case 3:
                populateSpinner(getActivity(), this.startDaySpinner, PreferenceResources.limit_startday);
                this.startDayLabel.setVisibility(View.VISIBLE);
                this.startDaySpinner.setVisibility(View.VISIBLE);
                this.daysLabel.setVisibility(View.VISIBLE);
                this.daysSpinner.setVisibility(View.VISIBLE);
                break;
            default:
                populateSpinner(getActivity(), this.startDaySpinner, PreferenceResources.limit_startday);
                this.startDayLabel.setVisibility(View.VISIBLE);
                this.startDaySpinner.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the switch because populateSpinner has just replaced the adapter; a stored
        // start day of 1 selects position 0.
        this.startDaySpinner.setSelection(list.get(0).getStartDay() - 1, false);
        // Listeners go on last, after all the selections above are applied.
        if (this.periodSpinner != null && this.startDaySpinner != null && this.daysSpinner != null) {
            this.periodSpinner.setOnItemSelectedListener(new UsageLimitListener(this));
            this.startDaySpinner.setOnItemSelectedListener(new PeriodSelectedListener(this));
            this.daysSpinner.setOnItemSelectedListener(new ResetDaySelectedListener(this));
        }
        return view;
    }
}
