package com.tm.usage;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tm.Harness;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.ResourceIds;
import com.tm.traffic.TrafficTotals;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The limits as the usage screen loads them: month, week, day and custom windows and the
 * aggregation the screen sums the location traffic over.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLimitsTest {

	private static UsageLimit find(Class type, int period) {
		for (Object limit : UsageLimitManager.getInstance().limits) {
			if (limit.getClass() == type && ((UsageLimit) limit).period == period) {
				return (UsageLimit) limit;
			}
		}
		return null;
	}

	private static TreeMap<Integer, TrafficTotals> day(Calendar day, long bytes) {
		TreeMap<Integer, TrafficTotals> days = new TreeMap<Integer, TrafficTotals>();
		TrafficTotals totals = new TrafficTotals();
		totals.rxBytes = bytes;
		days.put(day.get(Calendar.DAY_OF_YEAR), totals);
		return days;
	}

	@Test
	public void limitsAndAggregation() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		long dayMillis = 24 * 3600 * 1000L;

		// The week starts today (stored 0 for Sunday); month from yesterday; day and week limits on.
		PrefsEditor editor = new PrefsEditor();
		editor.putInt("PREF_STARTDAY_MONTH", yesterday.get(Calendar.DAY_OF_MONTH));
		editor.putLong("PREF_TRAFFICLIMIT_MONTH", 5000000L);
		for (String kind : new String[] { "TRAFFICLIMIT", "VOICELIMIT", "SMSLIMIT" }) {
			editor.putBoolean("PREF_" + kind + "_WEEK_ENABLED", true);
		}
		editor.putInt("PREF_STARTDAY_WEEK", today.get(Calendar.DAY_OF_WEEK) - 1);
		editor.putInt("PREF_STARTDAY_WEEK_VOICE", today.get(Calendar.DAY_OF_WEEK) - 1);
		editor.putInt("PREF_STARTDAY_WEEK_SMS", today.get(Calendar.DAY_OF_WEEK) - 1);
		editor.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", true);
		editor.putBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", true);
		editor.putInt("PREF_NUMBERDAY_CUSTOM_SMS", 10);
		editor.commit();

		UsageLimitManager limits = UsageLimitManager.getInstance();
		assertEquals(5000000L, ((DataUsageLimit) find(DataUsageLimit.class, 0)).getLimitBytes());
		for (Class type : new Class[] { DataUsageLimit.class, VoiceLimit.class, SmsUsageLimit.class }) {
			assertEquals(type.getSimpleName(), today.getTimeInMillis(), find(type, 1).startTime);
			assertEquals(type.getSimpleName(), today.getTimeInMillis() + 7 * dayMillis, find(type, 1).endTime);
		}
		assertEquals(today.getTimeInMillis(), find(DataUsageLimit.class, 2).startTime);
		assertEquals(10 * dayMillis, find(SmsUsageLimit.class, 3).endTime - find(SmsUsageLimit.class, 3).startTime);
		// The last enabled data period is the one shown; roaming has none set.
		assertEquals(2, limits.getTrafficLimitOff().period);
		assertEquals(4, limits.getTrafficLimitOn().period);

		// Home traffic yesterday, work traffic today: the day aggregation counts only today's.
		CoreMediator.getMonitor().saveTotalTrafficByType(day(yesterday, 3000), 1);
		CoreMediator.getMonitor().saveTotalTrafficByType(day(today, 1000), 2);
		Harness.startMonitoring();
		UsageActivity screen = Robolectric.buildActivity(UsageActivity.class).setup().get();
		assertEquals("0%", ((TextView) screen.findViewById(ResourceIds.location_home_stats)).getText().toString());
		assertEquals("100%", ((TextView) screen.findViewById(ResourceIds.location_work_stats)).getText().toString());
	}
}
