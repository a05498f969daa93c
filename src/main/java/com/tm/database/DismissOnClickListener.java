/*
 * Click listener that cancels the single AlertDialog given at construction, not DialogHelper's
 * shared dialog.
 */
package com.tm.database;

import android.app.AlertDialog;
import android.view.View;

final class DismissOnClickListener implements android.view.View.OnClickListener {

	final AlertDialog dialog;

	DismissOnClickListener(final AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {

		if (dialog != null)
			dialog.cancel();
	}
}
