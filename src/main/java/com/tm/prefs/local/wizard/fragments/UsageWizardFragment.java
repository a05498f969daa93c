/*
 * Wizard page for entering a data allowance and, in full mode, voice and SMS allowances.
 * onCreateView reads the DataPageList items (index 0 data, 1 voice, 2 SMS), fills the inputs from
 * their stored limits, and then attaches watchers and a unit listener that write edits back to
 * those items. The static helpers convert between a byte count and MB or GB text, so the data
 * limit is kept in bytes while it is shown in the unit picked in the radio group.
 */
package com.tm.prefs.local.wizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.tm.database.ByteUnit;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.prefs.local.wizard.model.DataPageList;
import com.tm.prefs.local.wizard.util.SeekBarTextUpdater;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class UsageWizardFragment extends WizardPageFragment
{
    /**
     * Package-visible so that the watcher and unit listener can reach the data field and unit
     * group.
     */
    EditText dataInput;
    RadioGroup unitGroup;
    private SeekBar smsSeekBar;
    private EditText smsInput;
    private SeekBar voiceSeekBar;
    private EditText voiceInput;
    /**
     * Items of the page list, indexed 0 data, 1 voice and 2 SMS in onCreateView.
     */
    private List options;

    public UsageWizardFragment()
    {
        extended = false;
    }

    /**
     * Parses a decimal and scales it by 2^20 for MB or 2^30 for GB, cutting off any fraction;
     * "1.5" in GB gives 1610612736. Text that cannot be parsed, or any other unit, yields 0. The
     * product is a float, so large values are rounded to float precision.
     */
    public static long parseSize(String s, ByteUnit unit)
    {
        Long long1 = Long.valueOf(0L);
        try
        {
            Float float1 = Float.valueOf(Float.parseFloat(s));
            switch(unit)
            {
                case MB:
                    long1 = Long.valueOf(Float.valueOf(float1.floatValue() * 1048576F).longValue());
                    break;
                case GB:
                	long1 = Long.valueOf(Float.valueOf(float1.floatValue() * 1073741824F).longValue());
                	break;
            }
        }
        catch(NumberFormatException numberformatexception)
        {
            numberformatexception.printStackTrace();
        }
        return long1.longValue();
    }

    /**
     * The page position travels in the arguments bundle under "pos".
     */
    public static Fragment newInstance(int i)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", i);
        UsageWizardFragment usagewizardfragment = new UsageWizardFragment();
        usagewizardfragment.setArguments(bundle);
        return usagewizardfragment;
    }

    /**
     * Dragging the bar writes its value into the text field through SeekBarTextUpdater; typed text
     * is not pushed back to the bar here.
     */
    public static SeekBar bindSeekBar(View view, int i, int j)
    {
        SeekBar seekbar = (SeekBar)view.findViewById(i);
        EditText edittext = (EditText)view.findViewById(j);
        seekbar.setOnSeekBarChangeListener(new SeekBarTextUpdater(edittext));
        return seekbar;
    }

    /**
     * Whole multiples print as integers and anything else as a float string: 2097152 in MB gives
     * "2", 1572864 gives "1.5". Any other unit gives an empty string.
     */
    public static String formatSize(long l, ByteUnit unit)
    {
        String s = "";
        switch(unit)
        {
            case MB:
                if(l % 0x100000L != 0L)
                    s = Float.toString((float)l / 1048576F);
                else
                    s = Long.toString(l / 0x100000L);
                break;

            case GB:
                if(l % 0x40000000L != 0L)
                    s = Float.toString((float)l / 1073741824F);
                else
                    s = Long.toString(l / 0x40000000L);
                break;
        }
        return s;
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(LayoutIds.fragment_wizard_usage_simple, viewgroup, false);
        options = ((DataPageList)page).getItems();
        dataInput = (EditText)view.findViewById(ResourceIds.edittext_data);
        unitGroup = (RadioGroup)view.findViewById(ResourceIds.radiogroup_units);
        // The listener is attached before unitGroup.check below, so it also sees the initial unit
        // selection.
        unitGroup.setOnCheckedChangeListener(new UnitRadioListener(this, (DataPage)options.get(0)));
        // The voice and SMS bars are bound only in full mode; the second isFull block below
        // depends on the same check, because the bars are null otherwise.
        if(((DataPageList)page).isFull())
        {
            voiceSeekBar = bindSeekBar(view, ResourceIds.seekbar_voice, ResourceIds.edittext_voice);
            voiceInput = (EditText)view.findViewById(ResourceIds.edittext_voice);
            smsSeekBar = bindSeekBar(view, ResourceIds.seekbar_sms, ResourceIds.edittext_sms);
            smsInput = (EditText)view.findViewById(ResourceIds.edittext_sms);
        } else
        {
            view.findViewById(ResourceIds.usage_tm_plus_layout).setVisibility(View.GONE);
        }
        long l = ((DataPage)options.get(0)).getLimit();
        // Limits under 1 GiB show in MB, so 536870912 shows as "512" MB; 1 GiB and above show in
        // GB.
        if(l < 0x40000000L)
        {
            dataInput.setText(formatSize(l, ByteUnit.MB));
            unitGroup.check(ResourceIds.btn_unit_megabyte);
        } else
        {
            dataInput.setText(formatSize(l, ByteUnit.GB));
            unitGroup.check(ResourceIds.btn_unit_gigabyte);
        }
        // The watcher is added after the initial setText, so loading the stored limit does not
        // trigger it.
        dataInput.addTextChangedListener(new DataLimitWatcher(this, (DataPage)options.get(0), true));
        if(((DataPageList)page).isFull())
        {
            long l1 = ((DataPage)options.get(1)).getLimit();
            // A limit above the bar's maximum raises the maximum so the limit sits at 70% of it,
            // e.g. limit 700 with max 500 gives max 1000. The progress set next then matches the
            // text.
            if(l1 > (long)voiceSeekBar.getMax())
                voiceSeekBar.setMax((int)((double)l1 / 0.69999999999999996D));
            // The cast to int is safe for the bar once its maximum has covered the limit.
            voiceSeekBar.setProgress((int)l1);
            // The text is set directly because SeekBarTextUpdater only writes on user drags, not
            // on setProgress.
            voiceInput.setText(Long.toString(l1));
            voiceInput.addTextChangedListener(new DataLimitWatcher(this, (DataPage)options.get(1), false));
            long l2 = ((DataPage)options.get(2)).getLimit();
            // The SMS bar follows the same rule as the voice bar, so the limit sits at 70% of the
            // raised maximum.
            if(l2 > (long)smsSeekBar.getMax())
                smsSeekBar.setMax((int)((double)l2 / 0.69999999999999996D));
            smsSeekBar.setProgress((int)l2);
            smsInput.setText(Long.toString(l2));
            smsInput.addTextChangedListener(new DataLimitWatcher(this, (DataPage)options.get(2), false));
        }
        return view;
    }
}
