package com.tm.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.TetheringManager;
import android.net.TrafficStats;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.tm.Harness;
import com.tm.ShadowUidTraffic;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.TMService;
import com.zalrerix.monitoring.TrafficStatsUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Traffic tracking as the engine drives it: the counters grow each minute, the engine books them
 * to the total, the app and the tethering traces, the daily totals, the foreground time and the
 * connection states; the save cycle writes them and a restarted service reads them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowUidTraffic.class, TrafficTrackingTest.Tethering.class,
		TrafficTrackingTest.TetherCounters.class }, instrumentedPackages = "com.tm.device")
public class TrafficTrackingTest {

	static long[] tetherBytes = { 0, 0 };

	/**
	 * The device tethers over an interface that no tethering type names; "lo" is one the tracker
	 * finds under /sys/class/net on any Linux host.
	 */
	@Implements(value = TetheringManager.class, isInAndroidSdk = false)
	public static class Tethering {
		@Implementation
		protected String[] getTetheredIfaces() {
			return new String[] { "lo" };
		}
	}

	/** The interface counters the kernel would show. */
	@Implements(com.tm.device.NetworkStats.class)
	public static class TetherCounters {
		@Implementation
		protected static long getRxBytes(String iface) {
			return tetherBytes[0];
		}

		@Implementation
		protected static long getTxBytes(String iface) {
			return tetherBytes[1];
		}
	}

	/** Counters after the given minute: mobile 200000 down and 50000 up a minute. */
	private static void minute(int i) {
		ShadowTrafficStats.setTotalRxBytes(1000 + i * 300000);
		ShadowTrafficStats.setTotalTxBytes(1000 + i * 100000);
		ShadowTrafficStats.setMobileRxBytes(500 + i * 200000);
		ShadowTrafficStats.setMobileTxBytes(500 + i * 50000);
		ShadowUidTraffic.bytes.put(Process.myUid(), new long[] { 100 + i * 7000, 100 + i * 3000 });
		tetherBytes = new long[] { 10 + i * 900, 10 + i * 100 };
	}

	private static TrafficRow row(int id) {
		CoreMediator.getInstance().clearCellData();
		for (Object row : CoreMediator.getInstance().getCells()) {
			if (((TrafficRow) row).getId() == id) {
				return (TrafficRow) row;
			}
		}
		return null;
	}

	@Test
	public void engineTracksAndSavesTraffic() throws Exception {
		Context context = CoreMediator.getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.tm",
				Process.myPid(), null);
		process.uid = Process.myUid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Arrays.asList(process));
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName("com.tm", "com.tm.usage.UsageActivity"));
		shadowOf(am).setRecentTasks(Arrays.asList(task));

		minute(0);
		ServiceController<TMService> service = Robolectric.buildService(TMService.class);
		CoreMediator.getInstance().setOptIn(true);
		service.create().startCommand(0, 1);
		NetworkMonitor engine = CoreMediator.getEngine();
		engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		for (int i = 1; i <= 5; i++) {
			minute(i);
			Harness.idle(60000);
		}

		// Today's total; the save cycle ranks the apps of the day from the app list.
		assertEquals(5 * 250000L, TrafficStatsUtil.getTrafficTotals(2, false)[1]);
		long saved = awaitSave(0);
		assertEquals("com.tm", ((AppTrafficEntry) new AppTrafficRanker().getTopApps(2, AppTrafficRanker.MODE_ALL).get(0)).appName);

		// The app and the tethering trace (tethering moved 900 down and 100 up a minute).
		TrafficRow app = row(Process.myUid());
		assertEquals(4 * 7000L, app.getRxMobile());
		assertEquals(4 * 3000L, app.getTxMobile());
		TrafficRow tethering = row(11);
		assertEquals(5 * 900L, tethering.getRxMobile());
		assertEquals(5 * 100L, tethering.getTxMobile());
		StringBuilder trace = new StringBuilder();
		engine.appendTrace(trace);
		assertTrue(trace.toString(), trace.indexOf("FT{v{100}e{n{com.tm}") >= 0);
		assertTrue(trace.toString(), trace.indexOf("DCST{v{2}e{") >= 0);

		// A restarted service reads the saved stores back and, through its next save, keeps each
		// app's figures.
		service.destroy();
		saved = awaitSave(saved);
		Robolectric.buildService(TMService.class).create().startCommand(0, 1);
		assertTrue(CoreMediator.getEngine() != engine);
		assertEquals(5 * 250000L, TrafficStatsUtil.getTrafficTotals(2, false)[1]);
		assertEquals(4 * 7000L, row(Process.myUid()).getRxMobile());
		awaitSave(saved);
		List top = new AppTrafficRanker().getTopApps(2, AppTrafficRanker.MODE_ALL);
		assertEquals("com.tm", ((AppTrafficEntry) top.get(0)).appName);
		assertEquals(4 * 10000L, ((AppTrafficEntry) top.get(0)).rxBytes);
	}

	/** Runs the engine until the background save after the given one has finished. */
	private static long awaitSave(long previous) throws InterruptedException {
		for (int i = 0; i < 100 && CoreMediator.getPreferences().getLastDbBackup() == previous; i++) {
			Harness.idle(60000);
			Thread.sleep(50);
		}
		return CoreMediator.getPreferences().getLastDbBackup();
	}
}
