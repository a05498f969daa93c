/*
 * Keeps per-day traffic totals keyed by day of year and sums them for today, yesterday and
 * configured periods. refreshDays pulls today's and yesterday's totals from TrafficTracker2, and
 * storeDay prunes the map to a 90-day window; loadFromDatabase fills the same map from stored
 * rows. Period start days are read from PrefStore at construction and reread by
 * onSharedPreferenceChanged. Saving takes two steps: isReady copies the map into snapshot and
 * onResult writes that copy through StatsDao, while reset discards it. All methods reuse one
 * calendar instance.
 */
package com.tm.traffic;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.tm.database.StatsDao;
import com.tm.database.SystemClock2;
import com.tm.database.TaskCallback;
import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.database.TrafficLimitHelper;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class TrafficHistory2 implements SharedPreferences.OnSharedPreferenceChangeListener, TaskCallback
{
	/**
	 * Static, so every instance shares it; it supplies the current time behind every day key.
	 */
	private static TimeSpan clock = new SystemClock2();
	public static int TYPE_ALL = 0, TYPE_MONTH = 1, TYPE_WEEK = 3, TYPE_CUSTOM = 9;
	/**
	 * Keys are day-of-year numbers with no year, so the window kept by storeDay, which is shorter
	 * than a year, is what stops the same day in two years from colliding.
	 */
	TreeMap dayMap = new TreeMap();
	/**
	 * Deep copy of dayMap made by isReady for onResult to save; null when no save is pending.
	 */
	private TreeMap snapshot = (TreeMap)null;
	/**
	 * Shared working calendar, set from clock before each day-of-year read and also handed to
	 * TrafficLimitHelper.
	 */
	private final Calendar calendar = new GregorianCalendar();
	private final TrafficTracker2 dataSource;
	private int startDayMonth = 1;
	private int startDayWeek = 1;
	private int startDayCustom = 1;
	private int numberDayCustom = 1;
	
	public TrafficHistory2(TrafficTracker2 paramTrafficTracker2)
	{
		dataSource = paramTrafficTracker2;
		startDayMonth = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
		// Stored one above the preference value; onSharedPreferenceChanged adds the same 1, so
		// keep both in step.
		startDayWeek = (PrefStore.getInt2("PREF_STARTDAY_WEEK", 1) + 1);
		startDayCustom = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
		numberDayCustom = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 1);
	}
	
	private void storeDay(Integer paramInteger, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		localTrafficTotals.rxBytes = paramLong1;
		localTrafficTotals.txBytes = paramLong2;
		localTrafficTotals.rxPackets = paramLong3;
		localTrafficTotals.txPackets = paramLong4;
		// Replaces any earlier totals for the same day.
		dayMap.put(paramInteger, localTrafficTotals);

		// drop days outside the range from 60 days back to 30 days ahead
		this.calendar.setTimeInMillis(this.clock.getStartTime());
		// start and end are 1-based days of the year.
		this.calendar.add(Calendar.DAY_OF_YEAR, -60);
		int start = this.calendar.get(Calendar.DAY_OF_YEAR);
		this.calendar.add(Calendar.DAY_OF_YEAR, 90);
		int end = this.calendar.get(Calendar.DAY_OF_YEAR);
		// Keys are gathered into a separate set first because subMap, headMap and tailMap are live
		// views of dayMap.
		HashSet localHashSet = new HashSet();
		// The days kept are [start, end), wrapping past the year end. Normal case: with today as
		// day 100, start is 40 and end is 130, so keys below 40 and from 130 up are dropped.
		// Wrapped case: with today as day 20 after a 365-day year, start is 325 and end is 50, so
		// keys 50 to 324 are dropped and 325 to 365 and 1 to 49 stay.
		if ((start <= 0) || (end <= start))
			localHashSet.addAll(dayMap.subMap(Integer.valueOf(end), Integer.valueOf(start)).keySet());
		else
		{
			localHashSet.addAll(dayMap.headMap(Integer.valueOf(start)).keySet());
			localHashSet.addAll(dayMap.tailMap(Integer.valueOf(end)).keySet());
		}
		Iterator localIterator = localHashSet.iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			dayMap.remove(localInteger);
		}
	}

	public final void refreshDays()
	{
		this.calendar.setTimeInMillis(this.clock.getStartTime());
		TrafficTotals trafficTotals = dataSource.getTotal(calendar);
		storeDay(Integer.valueOf(this.calendar.get(Calendar.DAY_OF_YEAR)), trafficTotals.rxBytes, trafficTotals.txBytes, trafficTotals.rxPackets, trafficTotals.txPackets);

		// Reset from clock before stepping back, so the yesterday key does not depend on the
		// calendar's state after getTotal.
		this.calendar.setTimeInMillis(this.clock.getStartTime());
		this.calendar.add(Calendar.DAY_OF_YEAR, -1);
		TrafficTotals trafficTotals2 = dataSource.getTotal(calendar);
		storeDay(Integer.valueOf(this.calendar.get(Calendar.DAY_OF_YEAR)), trafficTotals2.rxBytes, trafficTotals2.txBytes, trafficTotals2.rxPackets, trafficTotals2.txPackets);
	}

	@Override
	public final void onResult(StatsDao paramCommitDao)
	{
		try
		{
			// If the save throws, the exception is ignored and snapshot is kept, because the null
			// assignment is skipped.
			if (this.snapshot != null)
				paramCommitDao.saveTotalTraffic(this.snapshot);
			this.snapshot = null;
		}
		catch (Exception localException)
		{}
	}
	
	public final TrafficTotals getMonthToDate()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		// Sums the entries whose keys TrafficLimitHelper.getKeysForStartDay selects from dayMap
		// using startDayMonth.
		Iterator localIterator = TrafficLimitHelper.getKeysForStartDay(dayMap, startDayMonth, this.calendar).iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			localTrafficTotals.addTotals((TrafficTotals)this.dayMap.get(localInteger));
		}
		return localTrafficTotals;
	}
	
	public final void loadFromDatabase(StatsDao paramStatsDao)
	{
		try
		{
			Integer localInteger = Integer.valueOf(0);
			Cursor localCursor = null;
			try
			{
				// Reads only iType = 1 rows; a null column list returns every column, read by
				// position as day key, rx bytes, tx bytes, rx packets, tx packets. Loaded rows
				// replace same-day entries and are not pruned here.
				localCursor = paramStatsDao.query("TotalTraffic", null, "iType = 1", null, null);
				// An empty result leaves dayMap unchanged.
				if (localCursor.getCount() > 0)
				{
					localCursor.moveToFirst();
					do
					{
						Integer key = localCursor.getInt(0);
						TrafficTotals localTrafficTotals = new TrafficTotals();
						localTrafficTotals.rxBytes = localCursor.getLong(1);
						localTrafficTotals.txBytes = localCursor.getLong(2);
						localTrafficTotals.rxPackets = localCursor.getLong(3);
						localTrafficTotals.txPackets = localCursor.getLong(4);
						dayMap.put(key, localTrafficTotals);
					}
					while (localCursor.moveToNext());
				}
			}
			catch (Exception localException)
			{
				// Query or read errors are logged, and finally still closes the cursor.
				CoreMediator.logError(localException);
			}
			finally
			{
				if (localCursor != null)
					localCursor.close();
			}
		}
		catch (Exception localException)
		{}
	}

	public final TrafficTotals getCycleToDate()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		// Keys come from getKeysForWeek with startDayMonth.
		Iterator localIterator = TrafficLimitHelper.getKeysForWeek(dayMap, startDayMonth, this.calendar).iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			localTrafficTotals.addTotals((TrafficTotals)this.dayMap.get(localInteger));
		}
		return localTrafficTotals;
	}

	public final TrafficTotals getCustomPeriod()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		Set localSet = TrafficLimitHelper.getKeysBetweenDays(dayMap, startDayCustom, numberDayCustom, this.calendar);
		// A null key set from the helper yields all-zero totals.
		if (localSet != null)
			for (Iterator localIterator = localSet.iterator(); localIterator.hasNext(); )
			{
				Integer localInteger = (Integer)localIterator.next();
				localTrafficTotals.addTotals((TrafficTotals)this.dayMap.get(localInteger));
			}
		return localTrafficTotals;
	}

	public final TrafficTotals getWeekToDate()
	{
		// Keys come from getKeysForMonth with startDayWeek. Each key's entry is read without a
		// null check, so the helper must return only keys present in dayMap.
		Set localSet = TrafficLimitHelper.getKeysForMonth(dayMap, startDayWeek, this.calendar);
		TrafficTotals localTrafficTotals = new TrafficTotals();
		Iterator localIterator = localSet.iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			TrafficTotals localTrafficTotals2 = (TrafficTotals)dayMap.get(localInteger);
			localTrafficTotals.rxBytes += localTrafficTotals2.rxBytes;
			localTrafficTotals.txBytes += localTrafficTotals2.txBytes;
			localTrafficTotals.rxPackets += localTrafficTotals2.rxPackets;
			localTrafficTotals.txPackets += localTrafficTotals2.txPackets;
		}
		return localTrafficTotals;
	}
	
	public final TrafficTotals getLastWeek()
	{
		// Keys come from getKeysForYear with startDayWeek and are summed field by field, as in
		// getWeekToDate.
		Set localSet = TrafficLimitHelper.getKeysForYear(dayMap, startDayWeek, this.calendar);
		TrafficTotals localTrafficTotals = new TrafficTotals();
		Iterator localIterator = localSet.iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			TrafficTotals localTrafficTotals2 = (TrafficTotals)dayMap.get(localInteger);
			localTrafficTotals.rxBytes += localTrafficTotals2.rxBytes;
			localTrafficTotals.txBytes += localTrafficTotals2.txBytes;
			localTrafficTotals.rxPackets += localTrafficTotals2.rxPackets;
			localTrafficTotals.txPackets += localTrafficTotals2.txPackets;
		}
		return localTrafficTotals;
	}
	
	public final TrafficTotals getToday()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		this.calendar.setTimeInMillis(this.clock.getStartTime());
		Integer localInteger = this.calendar.get(Calendar.DAY_OF_YEAR);
		TrafficTotals localTrafficTotals2 = (TrafficTotals)dayMap.get(localInteger);
		// A day with no entry gives zero totals instead of null.
		if (localTrafficTotals2 != null)
			localTrafficTotals.addTotals(localTrafficTotals2);
		return localTrafficTotals;
	}
	
	public final TrafficTotals getYesterday()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		this.calendar.setTimeInMillis(this.clock.getStartTime());
		// On day 1 this rolls into the previous year, giving that year's last day (365 or 366).
		this.calendar.add(Calendar.DAY_OF_YEAR, -1);
		Integer localInteger = this.calendar.get(Calendar.DAY_OF_YEAR);
		TrafficTotals localTrafficTotals2 = (TrafficTotals)dayMap.get(localInteger);
		if (localTrafficTotals2 != null)
			localTrafficTotals.addTotals(localTrafficTotals2);
		return localTrafficTotals;
	}
	
	public final TrafficTotals getCustomCycle()
	{
		TrafficTotals localTrafficTotals = new TrafficTotals();
		// The window start comes from TimeUtils.getStartOfLast30Days, and the helper selects
		// dayMap keys from there.
		long l = TimeUtils.getStartOfLast30Days(this.clock);
		Iterator localIterator = TrafficLimitHelper.getKeysForNext30Days(dayMap, l, this.calendar).iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			TrafficTotals localTrafficTotals2 = (TrafficTotals)dayMap.get(localInteger);
			localTrafficTotals.addTotals(localTrafficTotals2);
		}
		return localTrafficTotals;
	}

	public final void clear()
	{
		// Only the in-memory map is emptied; a pending snapshot is kept.
		this.dayMap.clear();
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String paramString)
	{
		// Each key is checked on its own, and keys not listed here are ignored.
		if (paramString.equals("PREF_STARTDAY_MONTH"))
		{
			this.startDayMonth = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
		}
		if (paramString.equals("PREF_STARTDAY_WEEK"))
		{
			this.startDayWeek = (PrefStore.getInt2("PREF_STARTDAY_WEEK", 1) + 1);
		}
		if (paramString.equals("PREF_STARTDAY_CUSTOM"))
		{
			this.startDayCustom = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
		}
		if (paramString.equals("PREF_NUMBERDAY_CUSTOM")) {
			this.numberDayCustom = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 1);
 		}
	}

	@Override
	public final boolean isReady()
	{
		// Fetches fresh totals for today and yesterday before copying.
		refreshDays();
		this.snapshot = new TreeMap();
		Iterator localIterator = dayMap.keySet().iterator();
		while (localIterator.hasNext())
		{
			Integer localInteger = (Integer)localIterator.next();
			TrafficTotals localTrafficTotals = new TrafficTotals();
			// Copies each day into a new TrafficTotals, so changes to dayMap after this call do
			// not alter what onResult saves. Always returns true.
			localTrafficTotals.copyFrom((TrafficTotals)this.dayMap.get(localInteger));
			snapshot.put(localInteger, localTrafficTotals);
		}
		return true;
	}

	@Override
	public final void reset()
	{
		// Drops the pending snapshot without saving it.
		this.snapshot = null;
	}
}
