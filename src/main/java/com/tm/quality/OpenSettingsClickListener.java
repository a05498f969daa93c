/*
 * Launches the settings intent chosen in start and dismisses the hint dialog if present, then
 * opens the new-ticket dialog whether or not settings changed.
 */
package com.tm.quality;

import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {
	OpenSettingsClickListener(AddTicketDialog ticketDialog) {
		dialog = ticketDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.activity.startActivity(dialog.settingsIntent);
		if (dialog.settingsDialog != null) {
			dialog.settingsDialog.cancel();
		}
		dialog.showNewTicketDialog();
	}

	final AddTicketDialog dialog;
}
