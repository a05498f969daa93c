/*
 * Builds the simple alarm page of the setup wizard. It inflates the layout and binds a limit seek
 * bar with its percent label, a warning checkbox and a sound checkbox. All three are filled from
 * the first AlarmPage of the page list loaded in WizardPageFragment.onCreate. Edits flow back to
 * that same AlarmPage through WarningCheckListener, LimitTextWatcher and WarningSoundListener, so
 * the page object is the state shared between the widgets and the model.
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
import com.tm.prefs.local.wizard.util.SeekBarTextUpdater;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class AlarmFragment2 extends WizardPageFragment {
    private CheckBox warningCheckBox;
    private TextView limitTextView;
    private List warningList;
    private SeekBar limitSeekBar;
    private CheckBox warningSoundCheckBox;

    /**
     * Marks this as a non-extended page; isExtended reports this flag.
     */
    public AlarmFragment2() {
        this.extended = false;
    }

    /**
     * Stores the position under "pos", the key WizardPageFragment.onCreate reads to look up this
     * fragment's page list.
     */
    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        AlarmFragment2 alarmFragment2 = new AlarmFragment2();
        alarmFragment2.setArguments(bundle);
        return alarmFragment2;
    }

    /**
     * Attaches WarningCheckListener, which toggles every id in widgetIds together with the
     * checkbox. When the page starts disabled, the first three widgets are also disabled up front,
     * so widgetIds must hold at least three ids.
     */
    public static CheckBox bindWarningCheckBox(View view, int checkboxId, int[] widgetIds, AlarmPage page) {
        CheckBox checkBox = (CheckBox) view.findViewById(checkboxId);
        checkBox.setOnCheckedChangeListener(new WarningCheckListener(page, widgetIds, view));
        if (!page.isEnabled()) {
            for (int i = 0; i < 3; i++) {
                view.findViewById(widgetIds[i]).setEnabled(false);
            }
        }
        return checkBox;
    }

    /**
     * The label is driven only through the listener, given the pattern "%d%%", which String.format
     * renders for 80 as "80%".
     */
    public static SeekBar bindSeekBar(View view, int seekBarId, int textViewId) {
        SeekBar seekBar = (SeekBar) view.findViewById(seekBarId);
        TextView textView = (TextView) view.findViewById(textViewId);
        seekBar.setOnSeekBarChangeListener(new SeekBarTextUpdater(textView, "%d%%"));
        return seekBar;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.fragment_wizard_alarm_simple, viewGroup, false);
        // The page for this fragment must be an AlarmPageList; only its first entry is read and
        // edited here.
        this.warningList = ((AlarmPageList) page).getPages();
        this.limitSeekBar = bindSeekBar(view, ResourceIds.seekbar_limit, ResourceIds.textview_limit);
        this.warningCheckBox = bindWarningCheckBox(view, ResourceIds.checkbox_warning, new int[]{ResourceIds.seekbar_limit, ResourceIds.textview_limit, ResourceIds.checkbox_warning_sound}, (AlarmPage) this.warningList.get(0));
        this.warningSoundCheckBox = (CheckBox) view.findViewById(ResourceIds.checkbox_warning_sound);
        this.limitTextView = (TextView) view.findViewById(ResourceIds.textview_limit);
        // The checkbox listener is already attached, so this call can fire it, which writes the
        // same flag back and brings the three dependent widgets' enabled state in line with the
        // page.
        this.warningCheckBox.setChecked(((AlarmPage) this.warningList.get(0)).isEnabled());
        this.limitSeekBar.setProgress(((AlarmPage) this.warningList.get(0)).getPercent());
        // The label is filled before its watcher is added, so this initial text is not parsed back
        // into the page.
        this.limitTextView.setText(String.valueOf(((AlarmPage) this.warningList.get(0)).getPercent()) + "%");
        this.limitTextView.addTextChangedListener(new LimitTextWatcher((AlarmPage) this.warningList.get(0)));
        // The sound listener is likewise attached only after the initial state is set.
        this.warningSoundCheckBox.setChecked(((AlarmPage) this.warningList.get(0)).isSound());
        this.warningSoundCheckBox.setOnCheckedChangeListener(new WarningSoundListener((AlarmPage) this.warningList.get(0)));
        return view;
    }
}
