/*
 * Opens a map app at a stored incident's position: its latitude and longitude are formatted into a
 * geo query and sent as a VIEW intent through a PendingIntent built on the shared context.
 */
package com.tm.quality;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class LocationIntentClickListener implements View.OnClickListener {
	LocationIntentClickListener(QualityUserFeedback feedback, Incident incident) {
		roUserFeedback = feedback;
		receivedIncident = incident;
	}

	@Override
	public final void onClick(View view) {
		// Exceptions are swallowed, so a failure leaves the click without effect.
		try {

			// US symbols keep the decimal separator a dot, so a value such as 48.1371 formats as
			// "48.1371" and never with a comma.
			DecimalFormat format = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
			String data = "" + format.format(receivedIncident.getLatitude()) + "," + format.format(receivedIncident.getLongitude());

			Uri uri = Uri.parse("geo:0,0?q=" + data);
			PendingIntent.getActivity(CoreMediator.getContext(), 0, new Intent("android.intent.action.VIEW", uri), PendingIntent.FLAG_IMMUTABLE).send();
		} catch (Exception e) { }
	}

	final QualityUserFeedback roUserFeedback;
	final Incident receivedIncident;
}
