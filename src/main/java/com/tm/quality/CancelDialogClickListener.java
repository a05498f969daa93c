/*
 * Cancels the new-ticket dialog stored on AddTicketDialog when clicked, and does nothing if that
 * dialog was never shown.
 */
package com.tm.quality;

import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
	CancelDialogClickListener(AddTicketDialog ticketDialog) {
		dialog = ticketDialog;
	}

	@Override
	public final void onClick(View view) {
		if (dialog.dialog != null) {
			dialog.dialog.cancel();
		}
	}

	final AddTicketDialog dialog;
}
