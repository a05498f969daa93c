package com.tm.wifi;

import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;

public final class SsidFilter {
	
	
	/**
	 * Extracts the ssid that is allowed to be stored by the app.
	 * @param ssid the ssid to check
	 * @return accepted ssid or empty string if not allowed
	 */
	public static String filterSsid(final String ssid) {
		String allowedSsid = "";
		String localSsid = ssid;
		// One leading and one trailing quote are removed before matching, e.g. "Home" in quotes
		// becomes Home.
		if (localSsid != null && localSsid.length() > 0) {
			if (localSsid.startsWith("\""))	{
				localSsid = localSsid.substring(1, localSsid.length());
			}
			
			if (localSsid.endsWith("\"")) {
				localSsid = localSsid.substring(0, localSsid.length() - 1);
			}
			
			final ConfigStore mconfig = CoreMediator.getConfig();
			final String[] allowedWifis = mconfig.getWifiSsidFilter();
			boolean allowedOldWifi = false;
			if ((allowedWifis == null) || (allowedWifis.length <= 0)) {
				allowedOldWifi = false;
			}
			else {
				
				for (String wifi: allowedWifis) {
					if (wifi.equals(localSsid)) {
						allowedOldWifi = true;
						break;
					}
				}
			}
			// An SSID missing from the configured list becomes empty; with no list, every SSID
			// does.
			if (!allowedOldWifi) {
				localSsid = "";
			}
			// A non-empty mask replaces any allowed SSID, so the mask text is returned instead of
			// the name.
			final String wifiMask = mconfig.getString("core.wifi.ssid.mask", "");
			if (wifiMask != null && wifiMask.length() > 0 && localSsid.length() > 0) {
				localSsid = wifiMask;
			}
			
			
			allowedSsid = localSsid;
		}
		
		return allowedSsid;
	}
	
}
