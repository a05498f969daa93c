package com.tm.database;

import static org.junit.Assert.assertEquals;

import com.tm.Harness;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The week data limit, reached on an earlier day of this week, stays reached for the rest of the
 * week instead of being cleared, and reported again, the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekLimitTest {

	@Test
	public void weekLimitReachedEarlierThisWeekStaysReached() {
		// the week runs from Sunday
		Calendar week = Calendar.getInstance();
		week.setFirstDayOfWeek(Calendar.SUNDAY);
		PrefsEditor editor = new PrefsEditor();
		editor.putBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", true);
		editor.putLong("PREF_TRAFFICLIMIT_WEEK", 1000000L);
		editor.putInt("PREF_STARTDAY_WEEK", 0);
		editor.putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", week.get(Calendar.WEEK_OF_YEAR));
		editor.commit();
		Harness.startMonitoring();

		ShadowTrafficStats.setMobileRxBytes(1100000);
		ShadowTrafficStats.setTotalRxBytes(1100000);
		CoreMediator.getInstance().clearCellData();
		assertEquals(week.get(Calendar.WEEK_OF_YEAR), PrefStore.getInt2("PREF_TRAFFICLIMIT_WEEK_REACHED", -1));
	}
}
