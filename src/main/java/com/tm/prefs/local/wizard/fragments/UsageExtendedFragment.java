/*
 * Builds the extended usage page of the setup wizard from a DataPageList. Entry 0 feeds the data
 * limit field and its MB/GB unit group; when the list reports isFull, entry 1 feeds the voice
 * limit and two range fields, and entry 2 the SMS limit. Each section has an unlimited checkbox
 * wired to UnlimitedCheckListener, and each field gets a text watcher that writes edits back to
 * its DataPage. Values are put into the widgets before the watchers are attached, so the initial
 * fill does not write back to the model.
 */
package com.tm.prefs.local.wizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.tm.database.ByteUnit;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.prefs.local.wizard.model.DataPageList;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class UsageExtendedFragment extends WizardPageFragment {
    private EditText voiceEditText;
    private SeekBar voiceSeekBar;
    private EditText takeEditText2;
    private EditText takeEditText1;
    private SeekBar smsSeekBar;
    private EditText smsEditText;
    EditText dataEditText;
    RadioGroup unitGroup;

    /**
     * Marks this page as extended, as reported by isExtended.
     */
    public UsageExtendedFragment() {
        this.extended = true;
    }

    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        UsageExtendedFragment usageExtendedFragment = new UsageExtendedFragment();
        usageExtendedFragment.setArguments(bundle);
        return usageExtendedFragment;
    }

    /**
     * Wires the checkbox to UnlimitedCheckListener for the given widget ids; callers here do not
     * keep the returned checkbox.
     */
    private CheckBox bindCheckBox(View view, int checkboxId, int[] widgetIds) {
        CheckBox checkBox = (CheckBox) view.findViewById(checkboxId);
        checkBox.setOnCheckedChangeListener(new UnlimitedCheckListener(this, view, widgetIds));
        return checkBox;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.fragment_wizard_usage_extended, viewGroup, false);
        this.dataEditText = (EditText) view.findViewById(ResourceIds.edittext_data);
        this.unitGroup = (RadioGroup) view.findViewById(ResourceIds.radiogroup_units);
        bindCheckBox(view, ResourceIds.checkbox_data_unlimited, new int[]{ResourceIds.radiogroup_units, ResourceIds.edittext_data});
        // When the list is not full, the voice and SMS widgets stay unbound and their fields stay
        // null, so the second isFull block below must use the same test.
        if (((DataPageList) this.page).isFull()) {
            this.voiceSeekBar = UsageWizardFragment.bindSeekBar(view, ResourceIds.seekbar_voice, ResourceIds.edittext_voice);
            this.voiceEditText = (EditText) view.findViewById(ResourceIds.edittext_voice);
            bindCheckBox(view, ResourceIds.checkbox_voice_unlimited, new int[]{ResourceIds.seekbar_voice, ResourceIds.edittext_voice});
            this.takeEditText1 = (EditText) view.findViewById(ResourceIds.edittext_takt_1);
            this.takeEditText2 = (EditText) view.findViewById(ResourceIds.edittext_takt_2);
            this.smsSeekBar = UsageWizardFragment.bindSeekBar(view, ResourceIds.seekbar_sms, ResourceIds.edittext_sms);
            this.smsEditText = (EditText) view.findViewById(ResourceIds.edittext_sms);
            bindCheckBox(view, ResourceIds.checkbox_sms_unlimited, new int[]{ResourceIds.seekbar_sms, ResourceIds.edittext_sms});
        } else {
            // Hides the whole voice and SMS section instead.
            view.findViewById(ResourceIds.usage_tm_plus_layout).setVisibility(View.GONE);
        }
        List<DataPage> list = ((DataPageList) page).getItems();
        // 1073741824 is 1024 * 1024 * 1024, so a stored 524288000 takes the MB branch and
        // 2147483648 the GB branch.
        long value = list.get(0).getLimit();
        // below 1 GiB the data limit is shown in megabytes
        if (value < 1073741824L) {
            this.dataEditText.setText(UsageWizardFragment.formatSize(value, ByteUnit.MB));
            this.unitGroup.check(ResourceIds.btn_unit_megabyte);
        } else {
            this.dataEditText.setText(UsageWizardFragment.formatSize(value, ByteUnit.GB));
            this.unitGroup.check(ResourceIds.btn_unit_gigabyte);
        }
        // The data watcher reads the unit group at each edit, so switching units changes how later
        // text is parsed, not the value already stored.
        this.dataEditText.addTextChangedListener(new UsageTextWatcher(this, list.get(0), true));
        if (((DataPageList) page).isFull()) {
            long limit = (list.get(1)).getLimit();
            // The seek bar max is raised to the stored limit first so setProgress is not capped at
            // the old max; the limit is narrowed to int for both calls.
            if (limit > this.voiceSeekBar.getMax()) {
                this.voiceSeekBar.setMax((int) limit);
            }
            this.voiceSeekBar.setProgress((int) limit);
            this.voiceEditText.setText(Long.toString(limit));
            this.voiceEditText.addTextChangedListener(new UsageTextWatcher(this, list.get(1), false));
            // The two range fields show slots 0 and 1 of entry 1's range and write back to those
            // same slots.
            this.takeEditText1.setText(Integer.toString((list.get(1)).getRange()[0]));
            this.takeEditText2.setText(Integer.toString((list.get(1)).getRange()[1]));
            this.takeEditText1.addTextChangedListener(new TaktTextWatcher(this, list.get(1), 0));
            this.takeEditText2.addTextChangedListener(new TaktTextWatcher(this, list.get(1), 1));
            // Entry 2 is handled like entry 1, without range fields.
            long limit2 = (list.get(2)).getLimit();
            if (limit2 > this.smsSeekBar.getMax()) {
                this.smsSeekBar.setMax((int) limit2);
            }
            this.smsSeekBar.setProgress((int) limit2);
            this.smsEditText.setText(Long.toString(limit2));
            this.smsEditText.addTextChangedListener(new UsageTextWatcher(this, list.get(2), false));
        }
        return view;
    }
}
