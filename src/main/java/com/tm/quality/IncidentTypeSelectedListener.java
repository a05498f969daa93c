/*
 * Copies the spinner position chosen in the new-ticket dialog into the ticket's type.
 */
package com.tm.quality;

import android.view.View;
import android.widget.AdapterView;

final class IncidentTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	IncidentTypeSelectedListener(AddTicketDialog ticketDialog) {
		dialog = ticketDialog;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int i, long l) {
		// Positions 0 to 3 map one to one onto types, and any other position falls back to type 0.
		switch (i) {
			case 0:
				dialog.ticket.setType(0);
				break;
			case 1:
				dialog.ticket.setType(1);
				break;
			case 2:
				dialog.ticket.setType(2);
				break;
			case 3:
				dialog.ticket.setType(3);
				break;
			default:
				dialog.ticket.setType(0);
				break;
		}
	}

	/**
	 * When the selection is cleared, the ticket keeps its last type.
	 */
	@Override
	public final void onNothingSelected(AdapterView parent) { }

	final AddTicketDialog dialog;
}
