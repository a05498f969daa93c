/*
 * Drives the large home-screen widget by turning update broadcasts into RemoteViews and pushing
 * them to every placed instance of this provider. buildViews chooses by the core.flag.tmplus
 * setting. Without it, a data-only layout is filled straight from each intent's extras. With it, a
 * combined data, call, count and SMS layout is used, whose texts are merged into static fields
 * across broadcasts. onReceive filters the actions and calls buildViews. onEnabled and the first
 * onUpdate in a process draw the layout with no data, and onUpdate also asks the mediator for call
 * and SMS updates. The static widgetEnabled flag and the PrefStore 4x1 entries track placement.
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
import com.dalvetix.SpeedTestActivity;
import com.tm.taskmanager.TaskManagerActivity;
import com.tm.usage.UsageActivity;

public class MonitorWidget extends AppWidgetProvider {
    /**
     * Last texts received for the RxTxW and RxTxM extras, used by the combined layout. They are
     * static because a call or SMS broadcast carries neither, and each redraw still has to show
     * them. They hold the defaults until the first MonitorUpdate and return to them whenever the
     * process starts again.
     */
    private static String rxTxWText = "0 MB";
    private static String rxTxMText = "0 MB";

    /**
     * Call durations and counts are filled only from com.tm.intent.call.update extras and redrawn
     * unchanged on every other broadcast.
     */
    private static String callDurationOut = "00:00";
    private static String callDurationIn = "00:00";

    private static String callCountOut = "(0)";
    private static String callCountIn = "(0)";

    /**
     * SMS counts are held as text; the extras arrive as ints and buildViews converts them, so 12
     * becomes "12".
     */
    private static String smsCountOut = "0";
    private static String smsCountIn = "0";

    /**
     * True once updateWidget has pushed a layout in this process; onDisabled clears it, and
     * onUpdate draws the empty layout only while it is false.
     */
    private static boolean widgetEnabled;

    /**
     * Builds the whole view tree for one broadcast, and the result replaces the entire widget, so
     * any view not set here shows the layout's own content. A null intent (from updateWidget) sets
     * click targets only, plus the "---" marks at the end.
     */
    private static RemoteViews buildViews(Context context, Intent intent) {
        RemoteViews remoteViews;
        new AppHelper();
        // The layout resource id comes from AppHelper with index 0; the small providers pass 1, 2
        // and 3.
        int style = AppHelper.getWidgetIcon(0);
        if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), style);

            // The speed test Intent carries its own action, so its PendingIntent stays distinct
            // from the others that share request code 0; FLAG_UPDATE_CURRENT replaces the extras
            // of a matching one.
            final Intent callIntent = new Intent(context, SpeedTestActivity.class);
            callIntent.setAction("StartSpeedTest");
            PendingIntent pendingCallIntent = PendingIntent.getActivity(context, 0, callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(ResourceIds.speedometer, pendingCallIntent);

            // The usage and task manager Intents differ by target class, which Intent.filterEquals
            // compares, so each click area gets its own PendingIntent.
            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, UsageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.TrafficDataClickableArea, pendingCallIntent);

            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, TaskManagerActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.data_traffic, pendingCallIntent);
            // Texts come straight from the extras, so an extra the intent lacks gives null and
            // empties that view; nothing is cached in this layout.
            if (intent != null) {
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxW, intent.getStringExtra("RxTxW"));
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxM, intent.getStringExtra("RxTxM"));
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxW, intent.getStringExtra("RxW"));
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtTxW, intent.getStringExtra("TxW"));
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxM, intent.getStringExtra("RxM"));
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtTxM, intent.getStringExtra("TxM"));
                // A missing roaming extra counts as not roaming. Style "0" selects the ic_tower
                // icons and any other number the mobile_icon set; a style that is not a number
                // throws NumberFormatException out of buildViews.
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
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), style);

            final Intent callIntent = new Intent(context, SpeedTestActivity.class);
            callIntent.setAction("StartSpeedTest");
            PendingIntent pendingCallIntent = PendingIntent.getActivity(context, 0, callIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(ResourceIds.speedometer, pendingCallIntent);

            // These four usage Intents are equal under Intent.filterEquals, so the system hands
            // back the same PendingIntent each time.
            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, UsageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.trafficsummaryR, pendingCallIntent);

            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, UsageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.voicesummaryR, pendingCallIntent);

            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, UsageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.countsummaryR, pendingCallIntent);

            pendingCallIntent = PendingIntent.getActivity(context, 0, new Intent(context, UsageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(ResourceIds.smssummaryR, pendingCallIntent);

            // With a null intent nothing is drawn from the cache, so cached texts reach the screen
            // only on a broadcast.
            if (intent != null) {
                String action = intent.getAction();
                if ("com.tm.intent.MonitorUpdate".equals(action)) {
                    // Each extra overwrites its cached value only when present, so a partial
                    // update keeps the other value from earlier broadcasts.
                    if (intent.hasExtra("RxTxW"))
                        rxTxWText = intent.getStringExtra("RxTxW");
                    if (intent.hasExtra("RxTxM"))
                        rxTxMText = intent.getStringExtra("RxTxM");
                }
                if ("com.tm.intent.call.update".equals(action)) {
                    if (intent.hasExtra("call_dur_out"))
                        callDurationOut = intent.getStringExtra("call_dur_out");
                    if (intent.hasExtra("call_dur_in"))
                        callDurationIn = intent.getStringExtra("call_dur_in");
                    if (intent.hasExtra("call_cnt_out"))
                        callCountOut = intent.getStringExtra("call_cnt_out");
                    if (intent.hasExtra("call_cnt_in"))
                        callCountIn = intent.getStringExtra("call_cnt_in");
                }
                if ("com.tm.intent.sms.update".equals(action)) {
                    // hasExtra already checked presence, so the 0 default applies only to an extra
                    // of another type; concatenation turns the int into text.
                    if (intent.hasExtra("sms_count_out"))
                        smsCountOut = intent.getIntExtra("sms_count_out", 0) + "";
                    if (intent.hasExtra("sms_count_in"))
                        smsCountIn = intent.getIntExtra("sms_count_in", 0) + "";
                }

                // All eight texts are pushed on every broadcast whatever its action, so an SMS
                // update also redraws the data and call views from the cache.
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxW, rxTxWText);
                remoteViews.setTextViewText(ResourceIds.TrafficWidgetTxtRxTxM, rxTxMText);

                remoteViews.setTextViewText(ResourceIds.VoiceWidgetMT, callDurationIn);
                remoteViews.setTextViewText(ResourceIds.VoiceWidgetMO, callDurationOut);

                remoteViews.setTextViewText(ResourceIds.CountWidgetMT, callCountIn);
                remoteViews.setTextViewText(ResourceIds.CountWidgetMO, callCountOut);

                remoteViews.setTextViewText(ResourceIds.SMSWidgetMT, smsCountIn);
                remoteViews.setTextViewText(ResourceIds.SMSWidgetMO, smsCountOut);

                // Roaming is read from every intent, so a broadcast without the roaming extra
                // switches all five symbols back to the non-roaming icons; style "0" picks the ic_
                // set, other numbers the icon_25 set.
                if (intent.getBooleanExtra("roaming", false)) {
                    if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                        remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                                Drawable2.ic_tower_roaming);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                                Drawable2.ic_incoming_call_roaming);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                                Drawable2.ic_outgoing_call_roaming);
                        remoteViews
                                .setImageViewResource(ResourceIds.SMSWidgetMOSymbol, Drawable2.ic_sms_in_roaming);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol, Drawable2.ic_sms_out_roaming);
                    } else {
                        remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol,
                                Drawable2.mobile_icon_roaming);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                                Drawable2.phone_icon_mt_25_roaming);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                                Drawable2.phone_icon_mo_25_roaming);
                        remoteViews
                                .setImageViewResource(ResourceIds.SMSWidgetMOSymbol, Drawable2.sms_icon_mt_25_roaming);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol,
                                Drawable2.sms_icon_mo_25_roaming);
                    }
                } else {

                    if (Integer.parseInt(PrefStore.getWidgetStyle()) == 0) {
                        remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol, Drawable2.ic_tower);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol, Drawable2.ic_incoming_call);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol, Drawable2.ic_outgoing_call);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMOSymbol, Drawable2.ic_sms_in);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol, Drawable2.ic_sms_out);
                    } else {
                        remoteViews.setImageViewResource(ResourceIds.TrafficWidgetMobileSymbol, Drawable2.mobile_icon);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMOSymbol,
                                Drawable2.phone_icon_mt_25);
                        remoteViews.setImageViewResource(ResourceIds.VoiceWidgetMTSymbol,
                                Drawable2.phone_icon_mo_25);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMOSymbol, Drawable2.sms_icon_mt_25);
                        remoteViews.setImageViewResource(ResourceIds.SMSWidgetMTSymbol, Drawable2.sms_icon_mo_25);
                    }
                }
            }

            // This runs last and outside the intent check. On an incompatible SDK the voice and
            // count views therefore show "---" even for a null intent and over any cached text,
            // while the SMS and data texts are left as set.
            if (!CoreMediator.getInstance().isSdkCompatible()) {
                remoteViews.setTextViewText(ResourceIds.VoiceWidgetMT, "---");
                remoteViews.setTextViewText(ResourceIds.VoiceWidgetMO, "---");
                remoteViews.setTextViewText(ResourceIds.CountWidgetMT, "---");
                remoteViews.setTextViewText(ResourceIds.CountWidgetMO, "---");
            }
        }
        return remoteViews;
    }

    /**
     * Queries the mediator's opt-in state; MonitorWidgetConfigure.finishConfiguration calls it
     * before setting its result.
     */
    protected static void refreshData() {
        CoreMediator.getInstance().isOptedIn();
    }

    /**
     * The ComponentName form of updateAppWidget targets every instance of this provider, so all of
     * them get the empty layout before the flag is set.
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
        // The flag is cleared for any removed instance, even while others stay on screen; the next
        // onUpdate sets it again.
        PrefStore.setWidget4x1Enabled(false);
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
        String action = intent.getAction();
        // Only these three actions redraw the widget, the call and SMS ones only in the layout that
        // shows them: the other layout takes its texts from each intent, so they would blank it.
        // buildViews runs outside the try, so its exceptions are not caught here.
        if ("com.tm.intent.MonitorUpdate".equals(action) || CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)
                && ("com.tm.intent.call.update".equals(action) || "com.tm.intent.sms.update".equals(action))) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // buildViews merges this intent into the static cache before pushing, so the cache
            // changes even if updateAppWidget then fails and is only logged.
            RemoteViews rv = buildViews(context, intent);

            try {
                ComponentName componentName = new ComponentName(context, this.getClass());
                appWidgetManager.updateAppWidget(componentName, rv);
            } catch (final Exception e) {
                CoreMediator.logError(e);
            }
        } else if ("com.tm.intent.style.update".equals(action)) {
            // A style change is not redrawn here. Instead, the mediator is asked for a monitor
            // update and, with the tmplus flag, for call and SMS updates, which are the actions
            // the branch above redraws on.
            CoreMediator mediator = CoreMediator.getInstance();
            mediator.sendMonitorUpdate();
            if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
                mediator.sendCallUpdate();
                mediator.sendSmsUpdate();
            }
        }
        // The base class runs last, so the standard widget broadcasts still reach onUpdate,
        // onEnabled, onDisabled and onDeleted.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The empty layout is drawn once per process; later periodic updates skip it, so they do
        // not wipe the data on screen.
        if (!widgetEnabled) {
            updateWidget(context);
        }

        boolean optedIn = CoreMediator.getInstance().isOptedIn();
        Intent intent = new Intent("com.tm.widget.SrvUpdate");
        context.sendBroadcast(intent);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        CoreMediator mediator = CoreMediator.getInstance();

        // After the SrvUpdate broadcast, call and SMS data are requested from the mediator
        // directly.
        mediator.sendCallUpdate();
        mediator.sendSmsUpdate();

        // Only an update that finds the flag off sets it and stores the current time as the
        // install timestamp.
        if (!PrefStore.isWidget4x1Enabled()) {
            PrefStore.setWidget4x1Enabled(true);
            PrefStore.setWidget4x1InstallTs(System.currentTimeMillis());
        }
    }
}
