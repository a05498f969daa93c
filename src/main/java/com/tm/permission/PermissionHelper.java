package com.tm.permission;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.tm.database.NetworkUtils;
import com.tm.records.FeatureFlags;
import com.zalrerix.monitoring.CoreMediator;

/**
 * Whether a location-bound value may be read: the config flag for it must be on and the app must
 * hold a location permission.
 */
public final class PermissionHelper {

	private static boolean hasLocationPermission() {
		return NetworkUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				|| NetworkUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * The serving cell may be queried.
	 */
	public static boolean isLocationCell() {
		return FeatureFlags.isLocationCell() && hasLocationPermission();
	}

	/**
	 * The SSID of the connected Wi-Fi may be read. From Android 9 on the system hides it unless
	 * location is switched on, so that is checked too.
	 */
	public static boolean canReadWifiSsid() {
		if (!FeatureFlags.isWifiSsid() || !hasLocationPermission()) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			LocationManager lm = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);
			return lm.isLocationEnabled();
		}
		return true;
	}
}
