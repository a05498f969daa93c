/*
 * Drives the small SMS widget by putting the incoming and outgoing SMS counts of one broadcast and
 * their symbols into layout index 3, then replacing every placed instance with it. Only
 * com.tm.intent.sms.update broadcasts redraw it. onUpdate requests one from the mediator after
 * broadcasting SrvUpdate. onEnabled and the first onUpdate per process draw the layout with no
 * counts, and the widgetEnabled flag and PrefStore's SMS-widget entries track placement.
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

public class MonitorWidget_small_sms extends AppWidgetProvider {
    private static boolean widgetEnabled;

    private static RemoteViews buildViews(Context context, Intent intent) {
        RemoteViews remoteViews;
        final AppHelper audio = new AppHelper();
        int style = AppHelper.getWidgetIcon(3);
        remoteViews = new RemoteViews(context.getPackageName(), style);
        // One PendingIntent to the usage screen is bound to both click area ids.
        PendingIntent pendingCallIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, UsageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(ResourceIds.data_traffic, pendingCallIntent);
        remoteViews.setOnClickPendingIntent(ResourceIds.TrafficDataClickableArea, pendingCallIntent);

        if (intent != null) {
            // Counts default to 0 and nothing is cached between broadcasts, so an intent with only
            // sms_count_in = 7 shows "7" incoming and "0" outgoing.
            remoteViews.setTextViewText(ResourceIds.SMSWidgetMT,
                    intent.getIntExtra("sms_count_in", 0) + "");
            remoteViews.setTextViewText(ResourceIds.SMSWidgetMO,
                    intent.getIntExtra("sms_count_out", 0) + "");
            // A missing roaming extra counts as not roaming. Style "0" selects the ic_sms icons
            // and other numbers the sms_icon_25 set, while a non-numeric style throws
            // NumberFormatException.
            if (intent.getBooleanExtra("roaming", false)) {
                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMOSymbol,
                            Drawable2.ic_sms_in_roaming);
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol,
                            Drawable2.ic_sms_out_roaming);
                } else {
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMOSymbol,
                            Drawable2.sms_icon_mt_25_roaming);
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol,
                            Drawable2.sms_icon_mo_25_roaming);
                }
            } else {

                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                    remoteViews
                            .setImageViewResource(ResourceIds.SMSWidgetMOSymbol, Drawable2.ic_sms_in);
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol,
                            Drawable2.ic_sms_out);
                } else {
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMOSymbol,
                            Drawable2.sms_icon_mt_25);
                    remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol,
                            Drawable2.sms_icon_mo_25);
                }
            }
        }
        return remoteViews;
    }

    /**
     * Pushes the layout without counts to all instances of this provider and sets the flag, so
     * onUpdate draws it only once per process.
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
        // The flag is cleared for each removed instance, even if others remain; the next onUpdate
        // sets it again.
        PrefStore.setWidgetSmsEnabled(false);
    }

    @Override
    public void onDisabled(Context context) {
        widgetEnabled = false;
        // Runs when the last instance is removed; clearing the flag lets the next onUpdate draw
        // the empty layout again.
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
        // Only SMS updates redraw; every other action, including the standard widget ones, goes to
        // the base class.
        if ("com.tm.intent.sms.update".equals(action)) {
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
        Intent intent = new Intent("com.tm.widget.SrvUpdate");
        context.sendBroadcast(intent);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Asks the mediator for an SMS update after the SrvUpdate broadcast, so counts can fill in
        // soon after an update.
        CoreMediator.getInstance().sendSmsUpdate();
        // The install timestamp is stored only when the flag was off, so it marks the first update
        // after placing.
        if (!PrefStore.isWidgetSmsEnabled()) {
            PrefStore.setWidgetSmsEnabled(true);
            PrefStore.setWidgetSmsInstallTs(System.currentTimeMillis());
        }
    }
}
