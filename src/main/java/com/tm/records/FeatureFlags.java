package com.tm.records;

import com.zalrerix.monitoring.ConfigStore;

/**
 * Which data the core may collect. Each flag is a "core.flag.*" key of the config that created
 * this object; a key missing from the config means true.
 */
public final class FeatureFlags {

	private static ConfigStore config;

	public FeatureFlags(ConfigStore config) {
		FeatureFlags.config = config;
	}

	private static boolean isSet(String key) {
		return config == null || config.getBoolean(key, true);
	}

	public static boolean isLocationCell() {
		return isSet("core.flag.location.cell");
	}

	public static boolean isLocationGps() {
		return isSet("core.flag.location.gps");
	}

	public static boolean isLocationWifi() {
		return isSet("core.flag.location.wifi");
	}

	public static boolean isConntestWifi() {
		return isSet("core.flag.conntest.wifi");
	}

	public static boolean isConntestMobile() {
		return isSet("core.flag.conntest.mobile");
	}

	public static boolean isConntestRoam() {
		return isSet("core.flag.conntest.roam");
	}

	public static boolean isAppsMobile() {
		return isSet("core.flag.apps.mobile");
	}

	public static boolean isAppsWifi() {
		return isSet("core.flag.apps.wifi");
	}

	public static boolean isTotalMobile() {
		return isSet("core.flag.total.mobile");
	}

	public static boolean isTotalWifi() {
		return isSet("core.flag.total.wifi");
	}

	public static boolean isAppsBgtput() {
		return isSet("core.flag.apps.bgtput");
	}

	public static boolean isCalls() {
		return isSet("core.flag.calls");
	}

	public static boolean isJourneyCellularMobility() {
		return isSet("core.flag.journey.cellmobility");
	}

	public static boolean isWifiSsid() {
		return isSet("core.flag.wifi.ssid");
	}

	public static boolean isWifiMobility() {
		return isSet("core.flag.wifi.mobility");
	}

	/**
	 * Lets the Wi-Fi records keep the network name.
	 */
	public static void enableWifiSsidStore() {
		config.setValue("core.flag.wifi.ssid", Boolean.TRUE);
	}
}
