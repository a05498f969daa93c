/*
 * A broadcast receiver that, on Wi-Fi RSSI or network-state changes, reads the current connection
 * info from the Wi-Fi helper and passes it to a static listener. register and unregister attach it
 * to the context taken from CoreMediator at construction, and must be paired on the same instance.
 */
package com.tm.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.network.WifiProvider;

public class WifiSignalStrengthMeter extends BroadcastReceiver {

    private static WifiInfoListener wifiInfoListener;
    /**
     * Captured when the meter is created; register and unregister use this context, not the one
     * passed to onReceive.
     */
    Context context = CoreMediator.getContext();

    private static  SignalMarker marker;

    public static void setWifiInfoListener(WifiInfoListener listener) {
        wifiInfoListener = listener;
    }

    final WifiProvider wifiMonitor = CoreMediator.getWifiHelper();

    public final void register() {
        final IntentFilter wifiFilter = new IntentFilter();
        // Scan-result broadcasts are received too, but onReceive acts only on the other two
        // actions.
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(this, wifiFilter);
    }

    public final void unregister() {
        // Android throws if this receiver is not currently registered with the context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {// update signal

                final WifiInfo info = wifiMonitor.getConnectionInfo();
                // Null connection info skips both the listener and the scan-result fetch.
                if (info != null) {
                    if (wifiInfoListener != null) wifiInfoListener.onWifiInfo(info);
                    if (marker != null) {
                        // Scan results are fetched only while marker is set, and the returned list
                        // is not used here.
                        wifiMonitor.getScanResults();
                    }
                }
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }
}
