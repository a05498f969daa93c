/*
 * Cancel path of the settings hint: dismisses it if shown, then goes straight to the new-ticket
 * dialog without opening settings.
 */
package com.tm.quality;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	RetryClickListener(AddTicketDialog ticketDialog) {
		dialog = ticketDialog;
	}

	@Override
	public final void onClick(View view) {
		if (dialog.settingsDialog != null) {
			dialog.settingsDialog.cancel();
		}
		dialog.showNewTicketDialog();
	}

	final AddTicketDialog dialog;
}
