/*
 * Closes the custom page dialog without saving anything, so both stored page preferences stay as
 * they were.
 */
package com.tm.engineering.autospeed;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
	final PagesSelectListener owner;
	final AlertDialog dialog;

	DialogCancelListener(final PagesSelectListener owner, final AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
