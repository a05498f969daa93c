package com.tm.mobility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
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
 * on another cell the traffic is booked to "elsewhere", while roaming to the roaming bucket. The
 * home figures (usage card, widget, data limit) count the mobile bytes of every place but roaming;
 * the roaming figures show the roaming bytes. The usage screen shows the home share.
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

	/** The mobile figure of the engine's last push to the widgets. */
	private static String widgetMobile() {
		String figure = null;
		for (Intent push : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.tm.intent.MonitorUpdate".equals(push.getAction())) {
				figure = push.getStringExtra("RxTxM");
			}
		}
		return figure;
	}

	/** Whether the usage screen's data card shows the mobile bytes, once its loader has posted them. */
	private static boolean cardShows(Activity usage, double bytes) throws InterruptedException {
		TextView card = (TextView) usage.findViewById(ResourceIds.data_mobile).findViewById(ResourceIds.mobile_data_used_stats);
		for (int i = 0; i < 100 && !card.getText().toString().startsWith(CodecUtils.formatDefault(bytes)); i++) {
			Thread.sleep(20);
			Harness.idle(10);
		}
		return card.getText().toString().startsWith(CodecUtils.formatDefault(bytes));
	}

	private static GsmCellLocation cell(int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(10, cid);
		return cell;
	}

	@Test
	public void trafficIsBookedWhereItHappened() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SmsStore.install();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		phone.setCellLocation(cell(4711));
		wifi.setConnectionInfo(new WifiInfo.Builder().setBssid("00:11:22:33:44:55").setSsid("home".getBytes()).build());
		PrefsEditor limit = new PrefsEditor();
		limit.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", true);
		limit.putLong("PREF_TRAFFICLIMIT_DAY", 9000L);
		limit.commit();
		ShadowTrafficStats.setMobileTxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		traffic(0, 0);
		NetworkMonitor engine = Harness.startMonitoring();
		CellTrafficTracker tracker = CoreMediator.getInstance().getStatsHelper();
		// as the settings dialog saves the network the phone is connected to as home
		tracker.setHome("00:11:22:33:44:55", "home");
		tracker.commit();
		Harness.idle(60000);

		traffic(30000, 2000);
		SmsStore.add(2, ShadowSystem.currentTimeMillis(), "on my way", 0);
		Harness.idle(60000);
		assertEquals(1, tracker.getState());
		assertEquals(1, tracker.getHomeCellCount());

		// elsewhere: some Wi-Fi, then mobile data that goes over the day limit
		wifi.setConnectionInfo(new WifiInfo.Builder().build());
		phone.setCellLocation(cell(4712));
		Harness.idle(60000);
		traffic(3000, 0);
		Harness.idle(60000);
		traffic(0, 8000);
		Harness.idle(60000);
		assertEquals(0, tracker.getState());
		assertEquals(2000, tracker.getTodayBucket(1).rxBytes);
		assertEquals(30000, tracker.getTodayBucket(1).rxPackets);
		assertEquals(CodecUtils.formatBytes(10000, FormatStyle.PLAIN), widgetMobile());
		assertTrue(PrefStore.getInt2("PREF_TRAFFICLIMIT_DAY_REACHED", -1) > 0);

		// roaming: the roaming figures show its mobile bytes, the home figures leave them out
		ServiceState roaming = new ServiceState();
		roaming.setRoaming(true);
		engine.onServiceStateChanged(roaming);
		Harness.idle(60000);
		traffic(0, 5000);
		Harness.idle(120000);
		assertEquals(3, tracker.getState());
		assertEquals(CodecUtils.formatBytes(5000, FormatStyle.PLAIN), widgetMobile());

		boolean smsAtHome = false;
		for (NetworkSample s : CoreMediator.getMonitor().loadCdrStatistics(0, ShadowSystem.currentTimeMillis(),
				new int[] { 14, 14, 14, 14 })) {
			smsAtHome |= s.getRxPackets() == 14 && s.getTxPackets() == 0 && s.getCellId() == 1;
		}
		assertTrue(smsAtHome);

		Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertTrue(cardShows(usage, 5000));
		usage.findViewById(ResourceIds.usageTab).performClick();
		assertTrue(cardShows(usage, 10000));
		assertEquals("13%", ((TextView) usage.findViewById(ResourceIds.location_home_stats)).getText().toString());
	}
}
