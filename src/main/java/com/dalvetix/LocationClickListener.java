/*
 * Click handler that opens HistoryMapActivity for one history result, passing the result's
 * timestamp as the date extra.
 */
package com.dalvetix;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalrerix.monitoring.CoreMediator;

final class LocationClickListener implements View.OnClickListener
{
    final SpeedTestResult2 result;
    
    LocationClickListener(final SpeedTestResult2 result) {
        super();
        this.result = result;
    }
    
    @Override
    public final void onClick(final View view) {
        try {
            final Intent intent = new Intent((Context)CoreMediator.getContext(), (Class)HistoryMapActivity.class);
            intent.putExtra("date", this.result.getTimestamp());
            // The intent is wrapped in an immutable PendingIntent, sent at once and then cancelled
            // so the same token is not reused. Any failure is swallowed, and the click then does
            // nothing.
            final PendingIntent activity = PendingIntent.getActivity((Context)CoreMediator.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            activity.send();
            activity.cancel();
        }
        catch (Exception ex) {}
    }
}
