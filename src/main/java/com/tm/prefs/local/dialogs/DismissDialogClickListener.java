/*
 * Click handler that closes the background speed test dialog; getDialog can return null before the
 * dialog has been shown, hence the check.
 */
package com.tm.prefs.local.dialogs;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	final EnableBackgroundSpeedTestDialog dialog;

	DismissDialogClickListener(final EnableBackgroundSpeedTestDialog enableBackgroundSpeedTestDialog) {this.dialog = enableBackgroundSpeedTestDialog;}

	@Override
	public final void onClick(final View v) {
		final Dialog d = dialog.getDialog();
		if (d != null) {
			d.dismiss();
		}
	}
}
