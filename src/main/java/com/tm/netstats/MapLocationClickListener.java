/*
 * Opens a map viewer at a stored coordinate when clicked. The latitude and longitude are formatted
 * into a geo: query URI and sent as an ACTION_VIEW intent through an immutable PendingIntent.
 */
package com.tm.netstats;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class MapLocationClickListener
  implements View.OnClickListener
{
  final NetStatsActivity activity;
  final Double latitude;
  final Double longitude; 

  MapLocationClickListener(NetStatsActivity activity, Double latitude, Double longitude)
  {
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public final void onClick(View view)
  {
    try {
      // US symbols force a dot as the decimal separator, and at most seven fraction digits are
      // kept. For example, 48.1372954321 and 11.5755 give the query geo:0,0?q=48.1372954,11.5755.
      DecimalFormat numberFormat = new DecimalFormat("###.#######", new DecimalFormatSymbols(Locale.US));
      String str = numberFormat.format(latitude) + "," + numberFormat.format(longitude);
      Uri uri = Uri.parse("geo:0,0?q="+str);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      PendingIntent pending = PendingIntent.getActivity(CoreMediator.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
      pending.send();
    } catch (Exception e) {
      // A null coordinate makes format throw, and that case is only logged.
      CoreMediator.logError(e);
    }
  }
}
