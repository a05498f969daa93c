package com.tm.mobility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * On the home Wi-Fi the serving cell is learned and the traffic and a sent SMS are booked to home;
 * on another cell the mobile traffic is booked to "out". The usage screen shows the home share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class LocationTrafficTest {

	private static int mobileRx = 1000, totalRx = 5000;

	private static void traffic(int wifi, int mobile) {
		mobileRx += mobile;
		totalRx += wifi + mobile;
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setTotalRxBytes(totalRx);
	}

	private static GsmCellLocation cell(int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(10, cid);
		return cell;
	}

	@Test
	public void trafficIsBookedWhereItHappened() {
		Context app = RuntimeEnvironment.getApplication();
		SmsStore.install();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		phone.setCellLocation(cell(4711));
		wifi.setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").setSsid("home".getBytes()).build());
		traffic(0, 0);
		Harness.startMonitoring();
		CellTrafficTracker tracker = CoreMediator.getInstance().getStatsHelper();
		// as the settings dialog saves the network the phone is connected to as home
		tracker.setHome("00:11:22:33:44:55", "home");
		tracker.commit();
		Harness.idle(60000);

		traffic(30000, 0);
		SmsStore.add(2, ShadowSystem.currentTimeMillis(), "on my way", 0);
		Harness.idle(60000);
		assertEquals(1, tracker.getState());
		assertEquals(1, tracker.getHomeCellCount());

		wifi.setConnectionInfo(new WifiInfo.Builder().build());
		phone.setCellLocation(cell(4712));
		Harness.idle(60000);
		traffic(0, 8000);
		Harness.idle(60000);
		assertEquals(3, tracker.getState());
		assertEquals(30000, tracker.getTodayBucket(1).rxBytes);
		assertEquals(8000, tracker.getTodayBucket(3).rxPackets);

		boolean smsAtHome = false;
		for (NetworkSample s : CoreMediator.getMonitor().loadCdrStatistics(0, ShadowSystem.currentTimeMillis(),
				new int[] { 14, 14, 14, 14 })) {
			smsAtHome |= s.getRxPackets() == 14 && s.getTxPackets() == 0 && s.getCellId() == 1;
		}
		assertTrue(smsAtHome);

		Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertEquals("100%", ((TextView) usage.findViewById(ResourceIds.location_home_stats)).getText().toString());
	}
}
