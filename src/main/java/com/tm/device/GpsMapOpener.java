/*
 * Opens a map app at the last GPS coordinates DeviceLocation displayed, when the GPS pane is
 * tapped.
 */
package com.tm.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class GpsMapOpener implements android.view.View.OnClickListener {

	@Override
	public final void onClick(View v) {
		try {
			// A coordinate of exactly 0 counts as not yet shown, so no map opens.
			if (DeviceLocation.lastGpsLatitude != 0 && DeviceLocation.lastGpsLongitude != 0) {
				DecimalFormat coordinateFormat = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
				String latLonStr = coordinateFormat.format(DeviceLocation.lastGpsLatitude) + ","
						+ coordinateFormat.format(DeviceLocation.lastGpsLongitude);
				// Seven decimals with US symbols build a query such as geo:0,0?q=12.5,-3.25, which
				// marks that point.
				Uri geoUri = Uri.parse("geo:0,0?q=" + latLonStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
				// Sent through a PendingIntent from the application context; exceptions from
				// formatting or sending are swallowed.
				PendingIntent.getActivity(CoreMediator.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
			}
		} catch (Exception ignored) {
		}
	}

}
