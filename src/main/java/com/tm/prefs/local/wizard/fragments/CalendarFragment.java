/*
 * Builds the extended calendar page of the wizard, where data, voice and SMS each get a period
 * spinner, a start day spinner and a number of days spinner, with labels. onCreateView binds all
 * nine spinners through CalendarFragment2 and selects the period and days from entries 1, 2 and 3
 * of the CalendarPageList. It then shows only the controls the chosen period needs, selects the
 * start day and attaches one trio of listeners per group. Those listeners live in separate classes
 * and read this fragment's package-private fields. They also share the initializing flag, which is
 * true from onCreateView until onResume.
 */
package com.tm.prefs.local.wizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.prefs.local.wizard.model.CalendarPage;
import com.tm.prefs.local.wizard.model.CalendarPageList;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class CalendarFragment extends WizardPageFragment {
	private Spinner dataPeriod;
	/**
	 * The package-private spinners and labels are read and toggled by the data group's listeners,
	 * such as PeriodSelectListener, so renaming or hiding them breaks those classes.
	 */
	Spinner dataStartDay;
	Spinner dataDays;
	TextView dataStartDayLabel;
	TextView dataDaysLabel;

	private Spinner voicePeriod;
	Spinner voiceStartDay;
	Spinner voiceDays;
	TextView voiceStartDayLabel;

	TextView voiceDaysLabel;

	private Spinner smsPeriod;
	Spinner smsStartDay;
	Spinner smsDays;
	TextView smsStartDayLabel;
	TextView smsDaysLabel;

	// Keeps the listeners from writing to the model until the fragment is resumed.
	boolean initializing;

	public CalendarFragment() {
		// Marks the detailed variant. CalendarPageList.getFragment returns this class when its
		// extended flag is set, and CalendarFragment2 otherwise.
		this.extended = true;
	}

	public static Fragment newInstance(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("pos", position);

		CalendarFragment fragment = new CalendarFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				LayoutIds.fragment_wizard_calendar_extended, container, false);

		this.dataStartDayLabel = (TextView) view
				.findViewById(ResourceIds.textview_startday_data);
		this.dataDaysLabel = (TextView) view
				.findViewById(ResourceIds.textview_number_of_days_data);
		this.voiceStartDayLabel = (TextView) view
				.findViewById(ResourceIds.textview_startday_voice);
		this.voiceDaysLabel = (TextView) view
				.findViewById(ResourceIds.textview_number_of_days_voice);
		this.smsStartDayLabel = (TextView) view
				.findViewById(ResourceIds.textview_startday_sms);
		this.smsDaysLabel = (TextView) view
				.findViewById(ResourceIds.textview_number_of_days_sms);
		// Must be raised before the spinners are bound and selected; onResume lowers it again.
		this.initializing = true;
		FragmentActivity activity = getActivity();

		// Period spinners use the period array. Both the start day and the number of days spinners
		// start with the start day array, and the start day spinner is filled again below to suit
		// the period.
		this.dataPeriod = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_period_data,
				PreferenceResources.radioopt_limit_periods);
		this.dataStartDay = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_startday_data,
				PreferenceResources.limit_startday);

		// The number of days spinner keeps the start day array, and its position p stands for p +
		// 1 days.
		this.dataDays = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_number_of_days_data,
				PreferenceResources.limit_startday);

		this.voicePeriod = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_period_voice,
				PreferenceResources.radioopt_limit_periods);
		this.voiceStartDay = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_startday_voice,
				PreferenceResources.limit_startday);

		this.voiceDays = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_number_of_days_voice,
				PreferenceResources.limit_startday);

		this.smsPeriod = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_period_sms,
				PreferenceResources.radioopt_limit_periods);
		this.smsStartDay = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_startday_sms,
				PreferenceResources.limit_startday);

		this.smsDays = CalendarFragment2.bindSpinner(activity, view,
				ResourceIds.spinner_limit_number_of_days_sms,
				PreferenceResources.limit_startday);

		// Entries 1, 2 and 3 are the data, voice and SMS pages; entry 0 is skipped. The list must
		// hold four entries, which CalendarPageList's constructor always adds.
		List pages = ((CalendarPageList) this.page).getPages();

		// Period values are used as spinner positions as they are. Days are one-based, so 5 days
		// selects position 4. Passing false selects without animation.
		this.dataPeriod.setSelection(((CalendarPage) pages.get(1)).getPeriod(),
				false);

		this.dataDays.setSelection(((CalendarPage) pages.get(1)).getDays() - 1,
				false);

		this.voicePeriod.setSelection(
				((CalendarPage) pages.get(2)).getPeriod(), false);

		this.voiceDays.setSelection(
				((CalendarPage) pages.get(2)).getDays() - 1, false);

		this.smsPeriod.setSelection(((CalendarPage) pages.get(3)).getPeriod(),
				false);

		this.smsDays.setSelection(((CalendarPage) pages.get(3)).getDays() - 1,
				false);

		// Every control starts hidden, and the switch reveals only what the period needs.
		this.dataStartDayLabel.setVisibility(View.GONE);
		this.dataStartDay.setVisibility(View.GONE);
		this.dataDaysLabel.setVisibility(View.GONE);
		this.dataDays.setVisibility(View.GONE);

		// Period positions map to controls as follows: 0 and any unlisted value show the start day
		// picker with the start day array, and 1 shows it with the week day array. 2 and 4 show
		// nothing, and 3 shows both the start day and the number of days pickers.
		// PeriodSelectListener repeats this switch for the data group when the user picks a
		// period.
		switch(this.dataPeriod.getSelectedItemPosition()) {
		case 0:
			CalendarFragment2.populateSpinner(getActivity(), this.dataStartDay,
					PreferenceResources.limit_startday);
			this.dataStartDayLabel.setVisibility(View.VISIBLE);
			this.dataStartDay.setVisibility(View.VISIBLE);
			break;
		case 1:
			CalendarFragment2.populateSpinner(getActivity(), this.dataStartDay,
					PreferenceResources.radioopt_limit_startday_week);
			this.dataStartDayLabel.setVisibility(View.VISIBLE);
			this.dataStartDay.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 4:
			break;
		case 3:
			CalendarFragment2.populateSpinner(getActivity(), this.dataStartDay,
					PreferenceResources.limit_startday);
			this.dataStartDayLabel.setVisibility(View.VISIBLE);
			this.dataStartDay.setVisibility(View.VISIBLE);
			this.dataDaysLabel.setVisibility(View.VISIBLE);
			this.dataDays.setVisibility(View.VISIBLE);
			break;
		default:
			CalendarFragment2.populateSpinner(getActivity(), this.dataStartDay,
					PreferenceResources.limit_startday);
			this.dataStartDayLabel.setVisibility(View.VISIBLE);
			this.dataStartDay.setVisibility(View.VISIBLE);
		}

		// The voice and SMS groups follow the same visibility rules as the data group.
		this.voiceStartDayLabel.setVisibility(View.GONE);
		this.voiceStartDay.setVisibility(View.GONE);
		this.voiceDaysLabel.setVisibility(View.GONE);
		this.voiceDays.setVisibility(View.GONE);

		switch(this.voicePeriod.getSelectedItemPosition()) {
		case 0:
			CalendarFragment2.populateSpinner(getActivity(), this.voiceStartDay,
					PreferenceResources.limit_startday);
			this.voiceStartDayLabel.setVisibility(View.VISIBLE);
			this.voiceStartDay.setVisibility(View.VISIBLE);
			break;
		case 1:
			CalendarFragment2.populateSpinner(getActivity(), this.voiceStartDay,
					PreferenceResources.radioopt_limit_startday_week);
			this.voiceStartDayLabel.setVisibility(View.VISIBLE);
			this.voiceStartDay.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 4:
			break;
		case 3:
			CalendarFragment2.populateSpinner(getActivity(), this.voiceStartDay,
					PreferenceResources.limit_startday);
			this.voiceStartDayLabel.setVisibility(View.VISIBLE);
			this.voiceStartDay.setVisibility(View.VISIBLE);
			this.voiceDaysLabel.setVisibility(View.VISIBLE);
			this.voiceDays.setVisibility(View.VISIBLE);
			break;
		default:
			CalendarFragment2.populateSpinner(getActivity(), this.voiceStartDay,
					PreferenceResources.limit_startday);
			this.voiceStartDayLabel.setVisibility(View.VISIBLE);
			this.voiceStartDay.setVisibility(View.VISIBLE);
		}

		this.smsStartDayLabel.setVisibility(View.GONE);
		this.smsStartDay.setVisibility(View.GONE);
		this.smsDaysLabel.setVisibility(View.GONE);
		this.smsDays.setVisibility(View.GONE);

		switch(this.smsPeriod.getSelectedItemPosition()) {
		case 0:
			CalendarFragment2.populateSpinner(getActivity(), this.smsStartDay,
					PreferenceResources.limit_startday);
			this.smsStartDayLabel.setVisibility(View.VISIBLE);
			this.smsStartDay.setVisibility(View.VISIBLE);
			break;
		case 1:
			CalendarFragment2.populateSpinner(getActivity(), this.smsStartDay,
					PreferenceResources.radioopt_limit_startday_week);
			this.smsStartDayLabel.setVisibility(View.VISIBLE);
			this.smsStartDay.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 4:
			break;
		case 3:
			CalendarFragment2.populateSpinner(getActivity(), this.smsStartDay,
					PreferenceResources.limit_startday);
			this.smsStartDayLabel.setVisibility(View.VISIBLE);
			this.smsStartDay.setVisibility(View.VISIBLE);
			this.smsDaysLabel.setVisibility(View.VISIBLE);
			this.smsDays.setVisibility(View.VISIBLE);
			break;
		default:
			CalendarFragment2.populateSpinner(getActivity(), this.smsStartDay,
					PreferenceResources.limit_startday);
			this.smsStartDayLabel.setVisibility(View.VISIBLE);
			this.smsStartDay.setVisibility(View.VISIBLE);
		}

		// The start day is selected only after the switch above has called populateSpinner for the
		// period, so the position refers to the array now in the spinner. Example: a weekly period
		// with stored start 0 becomes page start day 1 in CalendarPage, and position 0 here.
		this.dataStartDay.setSelection(((CalendarPage) pages.get(1))
				.getStartDay() - 1, false);

		this.voiceStartDay.setSelection(((CalendarPage) pages.get(2))
				.getStartDay() - 1, false);

		this.smsStartDay.setSelection(((CalendarPage) pages.get(3))
				.getStartDay() - 1, false);

		// Listeners are attached only when all three spinners of a group exist, and only after
		// every selection above; each listener gets this fragment as its owner.
		if(((this.dataPeriod != null) && (this.dataStartDay != null))
				&& (this.dataDays != null)) {
			this.dataPeriod.setOnItemSelectedListener(new PeriodSelectListener(
					this));

			this.dataStartDay
					.setOnItemSelectedListener(new StartDaySelectListener(this));

			this.dataDays.setOnItemSelectedListener(new DaysSelectListener(
					this));
		}

		// The voice and SMS groups follow the same pattern, each with its own listener classes.
		if(((this.voicePeriod != null) && (this.voiceStartDay != null))
				&& (this.voiceDays != null)) {
			this.voicePeriod.setOnItemSelectedListener(new LimitPeriodListener(
					this));

			this.voiceStartDay
					.setOnItemSelectedListener(new LimitStartDayListener(this));

			this.voiceDays.setOnItemSelectedListener(new LimitDaysListener(
					this));
		}

		if(((this.smsPeriod != null) && (this.smsStartDay != null))
				&& (this.smsDays != null)) {
			this.smsPeriod.setOnItemSelectedListener(new SecondPeriodListener(
					this));

			this.smsStartDay
					.setOnItemSelectedListener(new SecondStartDayListener(this));

			this.smsDays.setOnItemSelectedListener(new SecondDaysListener(this));
		}

		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// After this point the listeners store user picks; for example, the data days listener
		// turns position 6 into 7 days.
		this.initializing = false;
	}
}
