/*
 * Re-parses the owner's current dataInput text whenever the megabyte or gigabyte button is
 * checked, so the stored DataPage limit follows the unit. The same text "2" is parsed with
 * ByteUnit.MB or with ByteUnit.GB. Any other checked id leaves the limit unchanged.
 */
package com.tm.prefs.local.wizard.fragments;

import android.widget.RadioGroup;

import com.tm.database.ByteUnit;
import com.tm.prefs.local.wizard.model.DataPage;
import com.tm.resources.ResourceIds;

public final class UnitRadioListener implements
		RadioGroup.OnCheckedChangeListener {
	final UsageWizardFragment owner;
	DataPage dataPage;

	public UnitRadioListener(UsageWizardFragment owner, DataPage dataPage) {
		this.owner = owner;
		this.dataPage = dataPage;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if(checkedId == ResourceIds.btn_unit_megabyte) {
			this.dataPage.setLimit(UsageWizardFragment
					.parseSize(owner.dataInput.getText().toString(),
							ByteUnit.MB));
		} else if(checkedId == ResourceIds.btn_unit_gigabyte) {
			this.dataPage.setLimit(UsageWizardFragment
					.parseSize(owner.dataInput.getText().toString(),
							ByteUnit.GB));
		}
	}
}
