/*
 * Opens a map app at the last network-pane coordinates DeviceLocation displayed, when that pane is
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

final class NetworkMapOpener implements android.view.View.OnClickListener {

	@Override
	public final void onClick(View v) {
		try {
			// A latitude or longitude of exactly 0 counts as nothing shown yet, and the click does
			// nothing.
			if (DeviceLocation.lastNetworkLatitude != 0 && DeviceLocation.lastNetworkLongitude != 0) {
				DecimalFormat coordinateFormat = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
				String latLonStr = coordinateFormat.format(DeviceLocation.lastNetworkLatitude) + ","
						+ coordinateFormat.format(DeviceLocation.lastNetworkLongitude);
				// With seven decimals and US symbols the query reads like geo:0,0?q=12.5,-3.25,
				// placing a marker there.
				Uri geoUri = Uri.parse("geo:0,0?q=" + latLonStr);
				Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
				// Fired through a PendingIntent from the application context; any exception here
				// is swallowed.
				PendingIntent.getActivity(CoreMediator.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE).send();
			}
		} catch (Exception ignored) {
		}
	}

}
