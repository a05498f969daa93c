/*
 * Opens a map app at the coordinates shown in the new-ticket dialog: the stored latitude and
 * longitude become a geo query sent as a VIEW intent through a PendingIntent.
 */
package com.tm.quality;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class CoordinatesClickListener implements View.OnClickListener {
	CoordinatesClickListener(AddTicketDialog ticketDialog, double latitudeValue, double longitudeValue) {
		dialog = ticketDialog;
		latitude = latitudeValue;
		longitude = longitudeValue;
	}

	@Override
	public final void onClick(View view) {
		// Any exception while building or sending the intent is swallowed, so a failed click does
		// nothing.
		try {

			// US symbols force a dot as the separator, with up to seven fraction digits, so 52.5
			// formats as "52.5".
			DecimalFormat format = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
			String data = "" + format.format(latitude) + "," + format.format(longitude);

			Uri uri = Uri.parse("geo:0,0?q=" + data);
			PendingIntent.getActivity(CoreMediator.getContext(), 0, new Intent("android.intent.action.VIEW", uri), PendingIntent.FLAG_IMMUTABLE).send();
		} catch (Exception e) { }
	}

	final AddTicketDialog dialog;
	final double latitude;
	final double longitude;
}
