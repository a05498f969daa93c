package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.database.StatsDao;
import com.tm.prefs.local.PrefsEditor;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The statistics the screens and widgets read give today's traffic, call time and messages
 * for the day, week, month, custom period and last 30 days, roaming apart, and none of the use of
 * 40 days ago; the daily chart puts today's call time on its last day. A custom period starts at
 * midnight of its first day, and a row stamped at midnight (as the day's SMS rows are) is charted
 * on the day it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsApiTest {

	@Test
	public void periodFiguresHoldTodaysUse() {
		long now = System.currentTimeMillis(), longAgo = now - 40L * 24 * 3600 * 1000;
		PrefsEditor editor = new PrefsEditor();
		for (String kind : new String[] { "VOICE", "SMS" }) {
			// a custom period of 31 days that starts today
			editor.putInt("PREF_STARTDAY_CUSTOM_" + kind, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			editor.putInt("PREF_NUMBERDAY_CUSTOM_" + kind, 31);
		}
		editor.commit();
		StatsDao dao = CoreMediator.getMonitor();
		dao.upsertCdrStatistic(new NetworkSample(now - 1000, 1, 0, 300));
		dao.upsertCdrStatistic(new NetworkSample(now - 1000, 12, 0, 60));
		dao.upsertCdrStatistic(new NetworkSample(now - 1000, 14, 0, 2));
		dao.upsertCdrStatistic(new NetworkSample(now - 1000, 16, 0, 5));
		dao.upsertCdrStatistic(new NetworkSample(CodecUtils.startOfDay(now), 1, 1, 30));
		dao.upsertCdrStatistic(new NetworkSample(longAgo, 1, 0, 999));
		dao.upsertCdrStatistic(new NetworkSample(longAgo, 14, 0, 9));
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		Harness.startMonitoring();
		Harness.idle(61000);
		ShadowTrafficStats.setMobileRxBytes(2 * 1024 * 1024 + 1000);
		Harness.idle(60000);

		for (int period : new int[] { 0, 1, 2, 3, 9 }) {
			assertEquals("voice " + period, 300, TrafficStatsUtil.getVoiceStats(period, false)[1]);
			assertEquals("roaming voice " + period, 60, TrafficStatsUtil.getVoiceStats(period, true)[1]);
			assertEquals("sms " + period, 2, TrafficStatsUtil.getSmsStats(period, false)[0]);
			assertEquals("roaming sms " + period, 5, TrafficStatsUtil.getSmsStats(period, true)[0]);
			assertEquals("traffic " + period, 2 * 1024 * 1024, TrafficStatsUtil.getTrafficTotals(period, false)[1]);
		}
		assertEquals(30, TrafficStatsUtil.getVoiceStats(3, false)[4]);
		long[][] days = (long[][]) MonitoringStats.getPeriodChart(9, false).get("KEY_SERIES_0");
		assertEquals(300, days[days.length - 1][1]);
		days = (long[][]) MonitoringStats.getPeriodChart(9, false).get("KEY_SERIES_1");
		assertEquals(30, days[days.length - 1][1]);
	}
}
