package com.tm.network;

import java.util.List;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

/**
 * Access to Wi-Fi scans and the current connection.
 */
public interface WifiProvider {

	/**
	 * @return the results of the latest scan
	 */
	public List<ScanResult> getScanResults();

	/**
	 * @return the Wi-Fi state (WifiManager.WIFI_STATE_*)
	 */
	public int getWifiState();

	/**
	 * @return the current connection
	 */
	public WifiInfo getConnectionInfo();
}
