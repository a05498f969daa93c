/*
 * Drives the small voice widget by putting the incoming and outgoing call durations and their
 * symbols from one broadcast into layout index 2, then replacing every placed instance with it.
 * Only com.tm.intent.call.update broadcasts redraw it. onUpdate requests one from the mediator
 * after broadcasting SrvUpdate. When the mediator reports an incompatible SDK, both duration views
 * show "---" instead, and the widgetEnabled flag and PrefStore's voice-widget entries track
 * placement.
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

public class MonitorWidget_small_voice extends AppWidgetProvider {
    private static boolean widgetEnabled;

    private static RemoteViews buildViews(Context context, Intent intent) {
        RemoteViews remoteViews;
        final AppHelper audio = new AppHelper();
        int style = AppHelper.getWidgetIcon(2);
        remoteViews = new RemoteViews(context.getPackageName(), style);
        // One PendingIntent to the usage screen is bound to both click area ids.
        PendingIntent pendingCallIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, UsageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(ResourceIds.data_traffic, pendingCallIntent);
        remoteViews.setOnClickPendingIntent(ResourceIds.TrafficDataClickableArea, pendingCallIntent);
        boolean adshow;
        // The SDK compatibility check is read on every build.
        adshow = CoreMediator.getInstance().isSdkCompatible();
        // Three cases follow. With a compatible SDK and an intent, durations come from the extras,
        // and a missing extra gives null and an empty view. An incompatible SDK shows "---" with
        // or without an intent. A compatible SDK with a null intent leaves the layout's own texts.
        if (intent != null && adshow == true) {
            remoteViews.setTextViewText(ResourceIds.VoiceWidgetMT, intent.getStringExtra("call_dur_in"));
            remoteViews.setTextViewText(ResourceIds.VoiceWidgetMO, intent.getStringExtra("call_dur_out"));
            // A missing roaming extra counts as not roaming. Style "0" picks the ic_ call icons
            // and other numbers the phone_icon_25 set, while a non-numeric style throws
            // NumberFormatException.
            if (intent.getBooleanExtra("roaming", false)) {

                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                            Drawable2.ic_incoming_call_roaming);
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                            Drawable2.ic_outgoing_call_roaming);
                } else {
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                            Drawable2.phone_icon_mt_25_roaming);
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                            Drawable2.phone_icon_mo_25_roaming);
                }
            } else {

                if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                            Drawable2.ic_incoming_call);
                    remoteViews
                            .setImageViewResource(ResourceIds.VoiceWidgetMTSymbol, Drawable2.ic_outgoing_call);
                } else {
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                            Drawable2.phone_icon_mt_25);
                    remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                            Drawable2.phone_icon_mo_25);
                }
            }
        } else if (adshow == false) {
            // Reached for any intent, null included, whenever the SDK check fails, so the dashes
            // also appear on the first empty draw.
            remoteViews.setTextViewText(ResourceIds.VoiceWidgetMT, "---");
            remoteViews.setTextViewText(ResourceIds.VoiceWidgetMO, "---");
        }
        return remoteViews;
    }

    /**
     * Pushes the layout without durations to all instances of this provider and sets the flag, so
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
        PrefStore.setWidgetVoiceEnabled(false);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance is removed; clearing the flag lets the next onUpdate draw
        // the empty layout again.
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

        // Only call updates redraw; every other action goes straight to the base class.
        if ("com.tm.intent.call.update".equals(action)) {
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
        // Asks the mediator for a call update after the SrvUpdate broadcast, so the durations can
        // fill in after an update.
        CoreMediator.getInstance().sendCallUpdate();
        // The install timestamp is stored only when the flag was off, so it marks the first update
        // after placing.
        if (!PrefStore.isWidgetVoiceEnabled()) {
            PrefStore.setWidgetVoiceEnabled(true);
            PrefStore.setWidgetVoiceInstallTs(System.currentTimeMillis());
        }
    }
}
