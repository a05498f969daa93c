package com.tm.network;

import java.util.List;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WifiProvider backed by the system WifiManager.
 */
public class WifiManagerProvider implements WifiProvider {

	private final WifiManager manager;

	public WifiManagerProvider(WifiManager manager) {
		this.manager = manager;
	}

	/** {@inheritDoc} */
	@Override
	public List<ScanResult> getScanResults() {
		return manager.getScanResults();
	}

	/** {@inheritDoc} */
	@Override
	public int getWifiState() {
		return manager.getWifiState();
	}

	/** {@inheritDoc} */
	@Override
	public WifiInfo getConnectionInfo() {
		return manager.getConnectionInfo();
	}

	/**
	 * @return true if Wi-Fi is switched on
	 */
	public boolean isWifiEnabled() {
		return manager.isWifiEnabled();
	}
}
