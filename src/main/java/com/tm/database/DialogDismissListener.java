/*
 * Click listener for the zoom dialog's close button: it dismisses the dialog it was built with and
 * does nothing when that dialog is null.
 */
package com.tm.database;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

	final AlertDialog dialog;
	final ZoomClickListener zoomListener;

	DialogDismissListener(final ZoomClickListener zoomListener,
			final AlertDialog dialog) {
		this.zoomListener = zoomListener;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
