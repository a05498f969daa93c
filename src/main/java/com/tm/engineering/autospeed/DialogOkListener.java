/*
 * Handles OK in the custom page dialog. It stores the typed text as the custom page, parses
 * options[index] as the reference page, then closes the dialog.
 */
package com.tm.engineering.autospeed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tm.prefs.local.TmPreferences;

final class DialogOkListener implements View.OnClickListener {
	final PagesSelectListener owner;
	final EditText textField;
	final String[] options;
	final int index;
	final AlertDialog dialog;

	DialogOkListener(final PagesSelectListener owner, final EditText textField, final String[] options, final int index, final AlertDialog dialog) {
		this.owner = owner;
		this.textField = textField;
		this.options = options;
		this.index = index;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		TmPreferences.setSpeedTestCustomPage(textField.getText().toString());
		// Integer.valueOf throws NumberFormatException if the entry is not a decimal integer.
		TmPreferences.setSpeedTestReferencePage(Integer.valueOf(options[index]));

		dialog.dismiss();
	}
}
