package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.dalvetix.SpeedTestResult2;
import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.database.CodecUtils;
import com.tm.database.StatsDao;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Deleting the voice, SMS, speed-test and app-traffic data (the resets the delete dialog
 * runs) empties their tables and counters, and the voice and SMS limits count from zero again.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {

	private static final int[] VOICE = { 1 }, SMS = { 3, 14, 15, 16 };

	@Test
	public void resetsEmptyTheDataAndRearmTheLimits() throws Exception {
		SmsStore.install();
		// voice and SMS limits are TM+'s
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		PrefsEditor editor = new PrefsEditor();
		editor.putBoolean("PREF_VOICELIMIT_DAY_ENABLED", true);
		editor.putLong("PREF_VOICELIMIT_DAY", 10L);
		editor.putBoolean("PREF_SMSLIMIT_DAY_ENABLED", true);
		editor.putLong("PREF_SMSLIMIT_DAY", 2L);
		editor.commit();
		StatsDao dao = CoreMediator.getMonitor();
		CoreMediator mediator = CoreMediator.getInstance();
		NotificationManager notifications = (NotificationManager) CoreMediator.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		NetworkMonitor engine = Harness.startMonitoring();
		SpeedTestResult2 speedTest = new SpeedTestResult2();
		speedTest.setDate(System.currentTimeMillis());
		speedTest.setNetworkDetail("mobile");
		mediator.addSpeedTest(speedTest);
		Harness.idle(61000);
		usage(dao, 5000);
		Harness.idle(60000);
		assertNotNull(shadowOf(notifications).getNotification(5));
		assertNotNull(shadowOf(notifications).getNotification(9));
		assertTrue(TrafficStatsUtil.getTrafficDelta(2, false).rxBytes > 0);

		mediator.resetVoice();
		mediator.resetSms();
		mediator.resetSpeedTestHistory();
		mediator.resetAppTraces();
		notifications.cancelAll();
		assertEquals(0, dao.sumCdrStatistics(0, Long.MAX_VALUE, VOICE, 0));
		assertEquals(0, dao.sumCdrStatistics(0, Long.MAX_VALUE, SMS, 0));
		assertEquals(0, mediator.getSpeedTestResults().length);
		Harness.idle(60000);
		assertEquals(0, TrafficStatsUtil.getTrafficDelta(2, false).rxBytes);
		assertEquals(-1, PrefStore.getInt2("PREF_VOICELIMIT_DAY_REACHED", 0));
		assertEquals(-1, PrefStore.getInt2("PREF_SMSLIMIT_DAY_REACHED", 0));

		// the same use again after the reset: counted from zero and over the limits once more
		usage(dao, 0);
		Harness.idle(60000);
		assertEquals(3, dao.sumCdrStatistics(0, Long.MAX_VALUE, SMS, 0));
		assertNotNull(shadowOf(notifications).getNotification(5));
		assertNotNull(shadowOf(notifications).getNotification(9));

		mediator.resetAll();
		assertEquals(0, dao.sumCdrStatistics(0, Long.MAX_VALUE, SMS, 0));
	}

	/** 15 minutes of calls, three messages sent and mobile data. */
	private static void usage(StatsDao dao, int bytes) throws Exception {
		dao.upsertCdrStatistic(new NetworkSample(CodecUtils.startOfDay(System.currentTimeMillis()), 1, 0, 900));
		for (int i = 0; i < 3; i++) {
			SmsStore.add(2, System.currentTimeMillis(), "message " + i, 0);
		}
		ShadowTrafficStats.setMobileRxBytes(1000 + bytes);
		Thread.sleep(10);
	}
}
