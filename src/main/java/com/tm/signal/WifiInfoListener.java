/*
 * Receives the current Wi-Fi connection info whenever the meter sees an RSSI or network-state
 * change.
 */
package com.tm.signal;

import android.net.wifi.WifiInfo;

public interface WifiInfoListener {
    void onWifiInfo(WifiInfo info);
}
