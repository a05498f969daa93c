/*
 * Routes broadcast intents to the running TMService's NetworkMonitor: battery changes, a widget
 * update request, and screen off and on. It also takes the Play Store install referrer,
 * URL-decodes it and stores it in PrefStore. Nothing is done while the monitor is missing or
 * stopped, and that includes the referrer.
 */
package com.zalrerix.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tm.prefs.local.PrefStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class ServiceReceiver extends BroadcastReceiver {
    final TMService service;

    /** As the manifest's receiver of the install referrer: works on the running service. */
    public ServiceReceiver() {
        this(TMService.instance);
    }

    ServiceReceiver(TMService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Exception error;
        String referrer;
        try {
            String action = intent.getAction();
            // A null service throws here too, and the catch below logs it.
            if (this.service.monitor == null || this.service.monitor.stopped) {
                return;
            }
            if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                this.service.monitor.onBatteryIntent(intent);
                return;
            }
            if ("com.tm.widget.SrvUpdate".equals(action)) {
                // The update request is queued on the monitor's handler as message 12, so it runs
                // on that handler's thread.
                this.service.monitor.handler.sendEmptyMessage(12);
                return;
            }
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                this.service.monitor.pauseMonitoring();
                return;
            }
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                this.service.monitor.resumeMonitoring();
                return;
            }
            if (!"com.android.vending.INSTALL_REFERRER".equals(action)) {
                return;
            }
            // A referrer intent without the extra is ignored.
            referrer = intent.getStringExtra("referrer");
            if (referrer == null) {
                return;
            }
        } catch (Exception e) {
            error = e;
            CoreMediator.logError(error);
            return;
        }
        // "malformed" stays only if UTF-8 is reported as unsupported. A bad percent escape makes
        // URLDecoder throw IllegalArgumentException, which the outer catch logs, and then nothing
        // is stored.
        String decoded = "malformed";
        try {
            try {
                decoded = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
            PrefStore.setInstallReferrer(decoded);
            getClass().getSimpleName();
            return;
        } catch (Exception e) {
            error = e;
        }
        CoreMediator.logError(error);
    }
}
