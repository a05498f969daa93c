package com.tm.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tm.Harness;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Connected to "home" while riding past other access points: the connect record takes level and
 * frequency from the scan, and the changing scans are stored as Wi-Fi mobility until the probe
 * budget of 200 is spent; the next report starts a new budget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class WifiRecordsTest {

	private static Context app;
	private static ShadowWifiManager wifi;

	private static ScanResult ap(String bssid, String ssid, int level) {
		ScanResult r = new ScanResult();
		r.BSSID = bssid;
		r.SSID = ssid;
		r.level = level;
		r.frequency = 2412;
		return r;
	}

	/** One scan every 31 s, each passing a new access point. */
	private static void ride(int scans) {
		for (int i = 0; i < scans; i++) {
			wifi.setScanResults(Arrays.asList(ap("00:11:22:33:44:55", "home", -55),
					ap(String.format("02:00:00:00:%02x:%02x", i / 256, i % 256), "street", -60)));
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			Harness.idle(31000);
		}
	}

	private static int count(String text, String tag) {
		return text.split(tag, -1).length - 1;
	}

	@Test
	public void connectionAndMobilityAreRecorded() {
		app = RuntimeEnvironment.getApplication();
		wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		wifi.setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").setSsid("home".getBytes()).build());
		NetworkMonitor engine = Harness.startMonitoring();
		ride(1);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		ride(230);

		StringBuilder first = new StringBuilder();
		engine.appendTrace(first);
		assertTrue(first.toString(), first.toString().matches(".*Wifi\\{v\\{4\\}e\\{001122334455\\|home\\|[0-9a-f]+#\\d+\\|-55\\|2412\\|.*"));
		assertTrue(first.toString(), count(first.toString(), "mobW\\{v\\{1\\}") >= 6);

		ride(35);
		StringBuilder second = new StringBuilder();
		engine.appendTrace(second);
		// what was probed before the budget ran out, and the first 15 minutes of the new budget
		assertEquals(second.toString(), 2, count(second.toString(), "mobW\\{v\\{1\\}"));
	}
}
