/*
 * Turns text typed into a usage limit field into the limit stored on a DataPage. In unit mode it
 * ignores the edited text itself: it re-reads the owner's dataInput and scales it by the unit
 * checked in the owner's unitGroup. Otherwise it parses the edited text as a whole number.
 */
package com.tm.prefs.local.wizard.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.tm.database.ByteUnit;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.resources.ResourceIds;

public final class DataLimitWatcher implements TextWatcher {
	final UsageWizardFragment owner;
	DataPage dataPage;
	/**
	 * When true, the limit is parsed with a megabyte or gigabyte unit; when false, the raw number
	 * is stored.
	 */
	boolean unitMode;

	public DataLimitWatcher(UsageWizardFragment owner, DataPage dataPage,
			boolean unitMode) {
		this.owner = owner;
		this.dataPage = dataPage;
		this.unitMode = unitMode;
	}

	/**
	 * Required by TextWatcher; only the finished text matters here.
	 */
	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start,
			int before, int count) {

	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {

	}

	@Override
	public final void afterTextChanged(Editable editable) {
		try {
			if(this.unitMode) {
				// With neither the megabyte nor the gigabyte button checked, the limit is left as
				// it was.
				if(owner.unitGroup.getCheckedRadioButtonId() == ResourceIds.btn_unit_megabyte) {
					this.dataPage.setLimit(UsageWizardFragment.parseSize(
							owner.dataInput.getText().toString(), ByteUnit.MB));
				} else if(owner.unitGroup.getCheckedRadioButtonId() == ResourceIds.btn_unit_gigabyte) {
					this.dataPage.setLimit(UsageWizardFragment.parseSize(
							owner.dataInput.getText().toString(), ByteUnit.GB));
				}
			} else {
				this.dataPage.setLimit(Long.parseLong(editable.toString()));
			}
		} catch(NumberFormatException ex) {
			this.dataPage.setLimit(0L);
		}
	}
}
