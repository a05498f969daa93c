/*
 * Master checkbox listener for the delete-data dialog: every change is copied onto the voice,
 * traffic, SMS and speed checkboxes in the dialog's current body view.
 */
package com.tm.prefs.local.dialogs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tm.resources.ResourceIds;

final class DeleteAllCheckListener implements CompoundButton.OnCheckedChangeListener {
	final DeleteDataDialog dialog;

	DeleteAllCheckListener(DeleteDataDialog dialog) {this.dialog = dialog;}

	/**
	 * The boxes are looked up in the body view on each call, so the dialog must already be shown;
	 * checking a box this way also fires that box's own listener when its state changes.
	 */
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		((CheckBox) dialog.getBodyView().findViewById(ResourceIds.dialog_delete_voice))
				.setChecked(isChecked);
		((CheckBox) dialog.getBodyView().findViewById(ResourceIds.dialog_delete_traffic))
				.setChecked(isChecked);
		((CheckBox) dialog.getBodyView().findViewById(ResourceIds.dialog_delete_sms))
				.setChecked(isChecked);
		((CheckBox) dialog.getBodyView()
				.findViewById(ResourceIds.dialog_delete_speeds)).setChecked(isChecked);
	}
}
