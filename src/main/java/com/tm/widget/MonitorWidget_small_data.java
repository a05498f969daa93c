/*
 * Drives the small data widget by filling layout index 1 with the RxTxW and RxTxM texts and the
 * mobile symbol from one broadcast, then replacing every placed instance with it. Only
 * com.tm.intent.MonitorUpdate broadcasts redraw it. onEnabled and the first onUpdate in a process
 * draw the layout with no data. The static widgetEnabled flag and PrefStore's data-widget entries
 * track placement.
 */
package com.tm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tm.database.AppHelper;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;
import com.tm.prefs.local.PrefStore;
import com.tm.usage.UsageActivity;

public class MonitorWidget_small_data extends AppWidgetProvider {
    private static boolean widgetEnabled;

    private static RemoteViews buildViews(Context context, Intent intent) {
        RemoteViews remoteViews;
        final AppHelper audio = new AppHelper();
        int style = AppHelper.getWidgetIcon(1);
        remoteViews = new RemoteViews(context.getPackageName(), style);
        // One PendingIntent to the usage screen is bound to both click area ids.
        PendingIntent pendingCallIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, UsageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(ResourceIds.data_traffic, pendingCallIntent);
        remoteViews.setOnClickPendingIntent(ResourceIds.TrafficDataClickableArea, pendingCallIntent);
        // Texts come straight from the extras, so a missing extra empties its view and nothing
        // carries over between broadcasts; a null intent sets click targets only.
        if (intent != null) {
            remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxW, intent.getStringExtra("RxTxW"));
            remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxM, intent.getStringExtra("RxTxM"));
            // A missing roaming extra counts as not roaming. Style "0" chooses ic_tower and any
            // other number mobile_icon, and a non-numeric style throws NumberFormatException.
            if (intent.getBooleanExtra("roaming", false)) {
                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0)
                    remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                            Drawable2.ic_tower_roaming);
                else
                    remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                            Drawable2.mobile_icon_roaming);
            } else {
                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0)
                    remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                            Drawable2.ic_tower);
                else
                    remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                            Drawable2.mobile_icon);
            }

        }
        return remoteViews;
    }

    /**
     * Pushes the empty layout to all instances of this provider and sets the flag, so onUpdate
     * does not repeat it.
     */
    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = buildViews(context, null);

        ComponentName componentName = new ComponentName(context, this.getClass());
        appWidgetManager.updateAppWidget(componentName, remoteViews);
        widgetEnabled = true;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The flag is cleared for each removed instance; the next onUpdate sets it again.
        PrefStore.setWidgetDataEnabled(false);
    }

    @Override
    public void onDisabled(Context context) {
        widgetEnabled = false;
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only monitor updates carry data for this widget; every other action goes straight to the
        // base class.
        if ("com.tm.intent.MonitorUpdate".equals(action)) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            RemoteViews remoteViews = buildViews(context, intent);

            ComponentName componentName = new ComponentName(context, this.getClass());
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!widgetEnabled) {
            updateWidget(context);
        }

        boolean optedIn = CoreMediator.getInstance().isOptedIn();
        // Asks for fresh data only through the SrvUpdate broadcast, with no request to the
        // mediator.
        Intent intent = new Intent("com.tm.widget.SrvUpdate");
        context.sendBroadcast(intent);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The install timestamp is stored only when the flag was off, so it marks the first update
        // after placing.
        if (!PrefStore.isWidgetDataEnabled()) {
            PrefStore.setWidgetDataEnabled(true);
            PrefStore.setWidgetDataInstallTs(System.currentTimeMillis());
        }
    }
}
