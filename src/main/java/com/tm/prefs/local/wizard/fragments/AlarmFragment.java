/*
 * Builds the extended alarm page of the wizard, with one row each for data, voice and SMS. Each
 * row has a warning checkbox, a sound checkbox, a limit seek bar and a percent label. onCreateView
 * inflates the layout and takes the pages of the AlarmPageList behind this fragment. It binds the
 * seek bars and warning checkboxes through AlarmFragment2 helpers, copies each page's values into
 * its row, and only then attaches listeners that are each given that row's AlarmPage. Entries 1, 2
 * and 3 of the list feed the data, voice and SMS rows; entry 0 is not read here.
 */
package com.tm.prefs.local.wizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.prefs.local.wizard.model.AlarmPage;
import com.tm.prefs.local.wizard.model.AlarmPageList;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class AlarmFragment extends WizardPageFragment {
	/**
	 * Live list from the AlarmPageList, with entries cast to AlarmPage. It must hold at least four
	 * entries, and AlarmPageList's constructor always adds exactly four.
	 */
	private List pages;

	private CheckBox smsWarning;

	private CheckBox smsSoundWarning;

	private SeekBar smsLimitBar;

	private TextView smsLimitText;

	private CheckBox voiceWarning;

	private CheckBox voiceSoundWarning;

	private SeekBar voiceLimitBar;

	private TextView voiceLimitText;

	private CheckBox dataWarning;

	private CheckBox dataSoundWarning;

	private SeekBar dataLimitBar;

	private TextView dataLimitText;

	public AlarmFragment() {
		// Marks the detailed variant. AlarmPageList.getFragment returns this class when its own
		// extended flag is set, and AlarmFragment2 otherwise.
		this.extended = true;
	}

	public static Fragment newInstance(int position) {
		Bundle bundle = new Bundle();
		// The wizard position is the only argument, stored under the key "pos".
		bundle.putInt("pos", position);
		AlarmFragment fragment = new AlarmFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				LayoutIds.fragment_wizard_alarm_extended, container, false);
		// The inherited page is cast to AlarmPageList, so this fragment only works when created
		// for the alarm page list; any other page type throws ClassCastException here.
		this.pages = ((AlarmPageList) page).getPages();

		this.dataSoundWarning = (CheckBox) view
				.findViewById(ResourceIds.checkbox_warning_sound_data);
		this.voiceSoundWarning = (CheckBox) view
				.findViewById(ResourceIds.checkbox_warning_sound_voice);
		this.smsSoundWarning = (CheckBox) view
				.findViewById(ResourceIds.checkbox_warning_sound_sms);

		this.dataLimitText = (TextView) view
				.findViewById(ResourceIds.textview_limit_data);
		this.voiceLimitText = (TextView) view
				.findViewById(ResourceIds.textview_limit_voice);
		this.smsLimitText = (TextView) view
				.findViewById(ResourceIds.textview_limit_sms);

		// Each seek bar is bound together with its label's id. Each warning checkbox below is
		// bound with the ids of the three other controls of its row and with the row's AlarmPage.
		this.dataLimitBar = AlarmFragment2.bindSeekBar(view,
				ResourceIds.seekbar_limit_data,
				ResourceIds.textview_limit_data);
		this.voiceLimitBar = AlarmFragment2.bindSeekBar(view,
				ResourceIds.seekbar_limit_voice,
				ResourceIds.textview_limit_voice);
		this.smsLimitBar = AlarmFragment2.bindSeekBar(view,
				ResourceIds.seekbar_limit_sms, ResourceIds.textview_limit_sms);

		this.dataWarning = AlarmFragment2.bindWarningCheckBox(view,
				ResourceIds.checkbox_warning_data, new int[] {
						ResourceIds.seekbar_limit_data,
						ResourceIds.textview_limit_data,
						ResourceIds.checkbox_warning_sound_data },
				(AlarmPage) this.pages.get(1));
		this.voiceWarning = AlarmFragment2.bindWarningCheckBox(
				view,
				ResourceIds.checkbox_warning_voice,
				new int[] { ResourceIds.seekbar_limit_voice,
						ResourceIds.textview_limit_voice,
						ResourceIds.checkbox_warning_sound_voice },
				(AlarmPage) this.pages.get(2));
		this.smsWarning = AlarmFragment2.bindWarningCheckBox(
				view,
				ResourceIds.checkbox_warning_sms,
				new int[] { ResourceIds.seekbar_limit_sms,
						ResourceIds.textview_limit_sms,
						ResourceIds.checkbox_warning_sound_sms },
				(AlarmPage) this.pages.get(3));

		// Values go into the widgets before the text watchers and sound listeners are attached, so
		// the initial setText and setChecked calls do not reach them. Example: a data page with
		// percent 80 sets progress 80 and the label "80%".
		this.dataWarning.setChecked(((AlarmPage) this.pages.get(1))
				.isEnabled());
		this.dataSoundWarning.setChecked(((AlarmPage) this.pages.get(1))
				.isSound());
		this.dataLimitBar.setProgress(((AlarmPage) this.pages.get(1))
				.getPercent());
		this.dataLimitText.setText(String
				.valueOf(((AlarmPage) this.pages.get(1)).getPercent()) + "%");
		// The watcher sits on the percent label, not on the seek bar, so it sees whatever text
		// lands in the label after this setup.
		this.dataLimitText.addTextChangedListener(new LimitTextWatcher(
				(AlarmPage) this.pages.get(1)));

		this.voiceWarning.setChecked(((AlarmPage) this.pages.get(2))
				.isEnabled());
		this.voiceSoundWarning.setChecked(((AlarmPage) this.pages.get(2))
				.isSound());
		this.voiceLimitBar.setProgress(((AlarmPage) this.pages.get(2))
				.getPercent());
		this.voiceLimitText.setText(String
				.valueOf(((AlarmPage) this.pages.get(2)).getPercent()) + "%");
		this.voiceLimitText.addTextChangedListener(new LimitTextWatcher(
				(AlarmPage) this.pages.get(2)));

		this.smsWarning.setChecked(((AlarmPage) this.pages.get(3)).isEnabled());
		this.smsSoundWarning.setChecked(((AlarmPage) this.pages.get(3))
				.isSound());
		this.smsLimitBar.setProgress(((AlarmPage) this.pages.get(3))
				.getPercent());
		this.smsLimitText.setText(String
				.valueOf(((AlarmPage) this.pages.get(3)).getPercent()) + "%");
		this.smsLimitText.addTextChangedListener(new LimitTextWatcher(
				(AlarmPage) this.pages.get(3)));

		// Sound checkboxes get their listeners last, after setChecked, for the same reason as the
		// text watchers.
		this.dataSoundWarning
				.setOnCheckedChangeListener(new WarningSoundListener(
						(AlarmPage) this.pages.get(1)));
		this.voiceSoundWarning
				.setOnCheckedChangeListener(new WarningSoundListener(
						(AlarmPage) this.pages.get(2)));
		this.smsSoundWarning
				.setOnCheckedChangeListener(new WarningSoundListener(
						(AlarmPage) this.pages.get(3)));

		return view;
	}
}
