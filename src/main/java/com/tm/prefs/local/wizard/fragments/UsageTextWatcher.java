/*
 * Turns text typed into a limit field of UsageExtendedFragment into a DataPage limit.
 */
package com.tm.prefs.local.wizard.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.tm.database.ByteUnit;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.resources.ResourceIds;

public final class UsageTextWatcher implements TextWatcher {
    /**
     * True for the data field, whose text is parsed in the unit picked in the owner's unit group;
     * false for plain count fields, parsed as a long.
     */
    boolean isData;
    DataPage model;
    final UsageExtendedFragment owner;

    public UsageTextWatcher(UsageExtendedFragment owner, DataPage page, boolean checked) {
        this.owner = owner;
        this.model = page;
        this.isData = checked;
    }

    public final void afterTextChanged(Editable editable) {
        try {
            // The data branch reads the owner's dataEditText rather than editable, which holds the
            // same text because this watcher is only attached to that field; if neither unit
            // button is checked, nothing is stored.
            if (this.isData) {
                if ((this.owner.unitGroup
                        .getCheckedRadioButtonId() == ResourceIds.btn_unit_megabyte)) {
                    this.model.setLimit(UsageWizardFragment.parseSize(
                            this.owner.dataEditText.getText().toString(),
                            ByteUnit.MB));
                } else if ((this.owner.unitGroup.getCheckedRadioButtonId() == ResourceIds.btn_unit_gigabyte)) {
                    this.model.setLimit(UsageWizardFragment.parseSize(
                            this.owner.dataEditText.getText().toString(),
                            ByteUnit.GB));
                }
            } else {
                this.model.setLimit(Long.parseLong(editable.toString()));
            }
        } catch (NumberFormatException localNumberFormatException) {
            // Any NumberFormatException while parsing, such as from empty text, stores a limit of
            // 0.
            this.model.setLimit(0L);
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
