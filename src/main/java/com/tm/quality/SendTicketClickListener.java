package com.tm.quality;

import android.view.View;

import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.Incident;
import com.tm.resources.StringIds;

import java.util.Iterator;

/**
 * Stores the ticket unless a same-type ticket with status 0 exists, or the newest ticket began
 * within the last hour. A same-type ticket with status 1 skips the hour check.
 */
final class SendTicketClickListener implements View.OnClickListener {
	SendTicketClickListener(AddTicketDialog ticketDialog) {
		dialog = ticketDialog;
	}

	@Override
	public final void onClick(View view) {
		boolean canSubmitTicket = true;

		// Assign the given comment to the ticket
		String comment = dialog.commentField.getText().toString();
		// The comment is copied onto the ticket before the dialog is cancelled.
		dialog.ticket.setComment(comment);

		// Cancel the dialog
		if (dialog.dialog != null) {
			dialog.dialog.cancel();
		}

		// Add the ticket to storage
		if (dialog.ticketStore != null) {
			// existingTickets is set together with ticketStore in the constructor. An empty list
			// means the ticket is stored without any check.
			if (dialog.existingTickets.size() > 0) {
				int currentType = dialog.ticket.getType();
				Iterator ticketIterator = dialog.existingTickets.iterator();
				boolean hasConfirmedTicket = false;

				// A pending ticket of the same type blocks the new one, a
				// ticket of the same type with status 1 skips the frequency
				// check
				while (ticketIterator.hasNext()) {
					Incident recentTicket = (Incident) ticketIterator.next();

					// The first same-type ticket in list order decides. A status-0 ticket after a
					// status-1 one does not block.
					if (recentTicket.getType() == currentType && recentTicket.getStatus() == 0) {
						String title = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_failed);
						String content = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_type);

						// Show a dialog
						DialogOptions dialogOptions = new DialogOptions();
						dialogOptions.setTitle(title);
						dialogOptions.setMessage(content);
						dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
						DialogHelper.showDialog(dialog.activity, dialogOptions);

						canSubmitTicket = false;
						break;
					}

					if (recentTicket.getType() == currentType && recentTicket.getStatus() == 1) {
						hasConfirmedTicket = true;
						break;
					}
				}

				if (canSubmitTicket && !hasConfirmedTicket) {
					// Get the most recent ticket
					Incident lastTicket = (Incident) dialog.existingTickets.get(dialog.existingTickets.size() - 1);

					// Deny the ticket if the last one was added within the
					// last hour
					if (dialog.ticket.getBegin() <= lastTicket.getBegin() + 3600000L) {
						String title = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_failed);
						String content = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_frequency);

						// Show a dialog
						DialogOptions dialogOptions = new DialogOptions();
						dialogOptions.setTitle(title);
						dialogOptions.setMessage(content);
						dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
						DialogHelper.showDialog(dialog.activity, dialogOptions);

						canSubmitTicket = false;
					}
				}
			}

			if (canSubmitTicket) {
				// Add the ticket to the persistent storage
				dialog.ticketStore.addTicket(dialog.ticket);

				// No data connection dialog
				String title;
				String content;
				// After storing, exactly one of the two info dialogs below is shown.
				boolean isConnected = NetworkUtils.isDataConnected();

				if (!isConnected) {
					title = dialog.context.getResources().getString(StringIds.radioopt_speedo_alert_no_dataconnection_title);
					content = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_no_data_connection);

					DialogOptions dialogOptions = new DialogOptions();
					dialogOptions.setTitle(title);
					dialogOptions.setMessage(content);
					dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
					DialogHelper.showDialog(dialog.activity, dialogOptions);
				}

				// General info when a data connection is available
				if (isConnected) {
					title = dialog.context.getResources().getString(StringIds.radioopt_general_hint);
					content = dialog.context.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_general_info);

					DialogOptions dialogOptions = new DialogOptions();
					dialogOptions.setTitle(title);
					dialogOptions.setMessage(content);
					dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
					DialogHelper.showDialog(dialog.activity, dialogOptions);
				}
			} else {
				// Unbind the ticket (since it was not saved)
				dialog.ticket = null;
			}
		}
	}

	final AddTicketDialog dialog;
}
