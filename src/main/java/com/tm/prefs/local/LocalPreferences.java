package com.tm.prefs.local;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values for the report header that PrefStore does not hold: the source of the device key
 * (kept in the PrefStore file) and the addresses the device holds right now.
 */
public final class LocalPreferences {

	private static final String KEY_DEVICE_KEY_SOURCE = "KEY_DEVICE_KEY_SOURCE";

	/**
	 * The text the device key was derived from, or "" when none was stored yet.
	 */
	public static String getDeviceKeySource() {
		return PrefStore.getString2(KEY_DEVICE_KEY_SOURCE, "");
	}

	public static void setDeviceKeySource(String source) {
		final PrefsEditor editor = new PrefsEditor();
		editor.putString(KEY_DEVICE_KEY_SOURCE, source);
		editor.commit();
	}

	/**
	 * How the speed test picks its video: 0 lets the user choose, any other mode plays the
	 * default video; mode 1 also reports the resolution setting.
	 */
	public static long getVideoMode() {
		return PrefStore.getLong2("KEY_VIDEO_MODE", 0L);
	}

	/**
	 * The first IPv4 address of an interface that is up, as 8 hex digits, or "" when there is none.
	 */
	public static String getIpv4() {
		return getAddressHex(Inet4Address.class);
	}

	/**
	 * The first global IPv6 address of an interface that is up, as 32 hex digits, or "" when
	 * there is none.
	 */
	public static String getIpv6() {
		return getAddressHex(Inet6Address.class);
	}

	/**
	 * Loopback and link-local addresses are skipped.
	 */
	private static String getAddressHex(Class<? extends InetAddress> type) {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (type.isInstance(address) && !address.isLinkLocalAddress()) {
						return CodecUtils.bytesToHex(address.getAddress());
					}
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return "";
	}
}
