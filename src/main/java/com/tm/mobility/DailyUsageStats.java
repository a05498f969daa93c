/*
 * Keeps per-day traffic totals (received and sent bytes and packets) in a map keyed by
 * Calendar.DAY_OF_YEAR. addToDay feeds the map, which is read back as single days, as sums over
 * day sets chosen by TrafficLimitHelper, or as per-day time series. pruneOldEntries trims the map
 * to a window around a given time and prepares a full copy of what remains; flushTo writes that
 * copy to a StatsDao once and then drops it. The one calendar field is shared by all methods and
 * by the TrafficLimitHelper calls they make.
 */
package com.tm.mobility;

import com.tm.database.StatsDao;
import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.database.TrafficLimitHelper;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.traffic.TrafficTotals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class DailyUsageStats {

	/**
	 * Maps a day-of-year Integer (1 to 366) to that day's TrafficTotals; the key holds no year.
	 */
	TreeMap dailyStats = new TreeMap();
	
	// prepare delta entry
	private TreeMap changedStats = null;

	private final Calendar calendar = new GregorianCalendar();
	
	
	/**
	 * Builds one row per day, stepping one day at a time from the period start up to today; each
	 * row holds the time in milliseconds and a value picked by field (1 bytes plus packets, 2
	 * bytes, 3 packets, anything else 0). The result is null when no keys match or any step
	 * throws.
	 */
	private long[][] buildSeries(int type, int field) {
		long data[][] = null;
		try {
			TimeSpan span = NetworkProvider.getCollector();
			int startDay, days;

			long start;
			Set keys;
			// Type 0 uses the monthly start-day preference, 1 the weekly one, 3 the custom start
			// day and day count, and 2 or any other value the 30 days before now.
			switch(type) {
				case 0: {
					startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
					start = TimeUtils.getMonthStart(span, startDay);
					keys = TrafficLimitHelper.getKeysForStartDay(dailyStats, startDay, calendar);
					break;
				} case 1: {
					startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK", 1) + 1;
					start = TimeUtils.getWeekStart(span, startDay);
					keys = TrafficLimitHelper.getKeysForMonth(dailyStats, startDay, calendar); 
					break;
				} case 3: {
					startDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);					
					days = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 30);
					
					start = TimeUtils.getPeriodBounds(span, startDay, days)[0];
					keys = TrafficLimitHelper.getKeysBetweenDays(dailyStats, startDay, days, calendar);
					break;
				} case 2:
				default: {
					start = System.currentTimeMillis() - 
						30L * TimeUtils.MILLIS_PER_DAY;
					keys = TrafficLimitHelper.getKeysForNext30Days(dailyStats, start, calendar);
					break;
				}
			}

			long d = System.currentTimeMillis();
			calendar.setTimeInMillis(start);
			// Row count is the whole days between start and now plus one for today; with the
			// default start exactly 30 days back this is 30 + 1 = 31 rows.
			int loop = (int) Math.ceil(Math.abs(d - start) / TimeUtils.MILLIS_PER_DAY) + 1;
			if(loop <= 0) loop = 1;

			if(keys != null && keys.size() > 0 && loop > 0) {
				data = new long[loop][2];
				TrafficTotals value;
				// 0: time
				// 1: value
				for(int i = 0; i < loop; i++) {
					int day = calendar.get(Calendar.DAY_OF_YEAR);
					long time = calendar.getTimeInMillis();
					
					// Only days in the period's key set are read, so a stored day outside the
					// period still yields 0.
					if(keys.contains(day)) {
						value = (TrafficTotals) dailyStats.get(day);
						long val = 0;
						if(value != null) switch(field) {
							case 1: {
								// all totals
								val = value.rxBytes + value.txBytes + value.rxPackets + value.txPackets;
								break;
							} case 2: {
								// total bytes
								val = value.rxBytes + value.txBytes;
								break;
							} case 3: { 
								// total packets
								val = value.rxPackets + value.txPackets;
								break;
							}
						}
						data[i][0] = time;
						data[i][1] = val;
					} else {						
						data[i][0] = time;
						data[i][1] = 0;
					}					
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
		} catch(Exception ex) {
			CoreMediator.logError(ex);
			data = null;
		}
		
		return data;
	}

	/**
	 * Adds up the totals of the days TrafficLimitHelper.getKeysBetweenDays selects; an empty
	 * selection gives all zeros.
	 */
	public final TrafficTotals sumForRange(int start, int end) {
		final Set keys = TrafficLimitHelper.getKeysBetweenDays(dailyStats, start, end, calendar);
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = keys.iterator();
		while(i.hasNext()) {
			int day = ((Integer) i.next()).intValue();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;
	}
	
	public final TrafficTotals sumForTime(TimeSpan span) {
		long start = TimeUtils.getStartOfLast30Days(span);
		final Set keys = TrafficLimitHelper.getKeysForNext30Days(dailyStats, start, calendar);
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = keys.iterator();
		while(i.hasNext()) {
			int day = ((Integer) i.next()).intValue();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;
	}

	public final void clearChangedStats() {
		changedStats = null;
	}
	
	/**
	 * The first value for a day is added into a fresh TrafficTotals, so the caller's object is
	 * never stored; later values for that day are added onto it.
	 */
	public final void addToDay(long time, TrafficTotals value) {
		calendar.setTimeInMillis(time);
		// get the day
		Integer day = calendar.get(Calendar.DAY_OF_YEAR);

		// add the value
		TrafficTotals old = (TrafficTotals) dailyStats.get(day);
		if(old == null) {
			TrafficTotals newly = new TrafficTotals();			
			newly.addTotals(value);
			dailyStats.put(day, newly);
		} else old.addTotals(value);
	}
	
	/**
	 * Writes changedStats only when pruneOldEntries has built it since the last clear or flush,
	 * then drops it so the same snapshot is not written twice.
	 */
	public final void flushTo(StatsDao db, int type) {
		if(changedStats != null) db.saveTotalTrafficByType(changedStats, type);
		// forget delta
		changedStats = null;
	}
	
	/**
	 * Returns a new TrafficTotals copied from the day holding the span's start time, or all zeros
	 * when that day has no entry.
	 */
	public final TrafficTotals getForDate(TimeSpan span) {
		TrafficTotals t = new TrafficTotals();
		calendar.setTimeInMillis(span.getStartTime());
		TrafficTotals n = (TrafficTotals) dailyStats.get(calendar.get(Calendar.DAY_OF_YEAR));
		if(n != null) {
			t.rxBytes = n.rxBytes;
			t.txBytes = n.txBytes;
			t.rxPackets = n.rxPackets;
			t.txPackets = n.txPackets;
		}
		return t;
	}
	
	/**
	 * Same as getForDate for the day before; Calendar.add carries the step back across a year
	 * boundary.
	 */
	public final TrafficTotals getForPreviousDay(TimeSpan span) {
		TrafficTotals t = new TrafficTotals();
		calendar.setTimeInMillis(span.getStartTime());
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		TrafficTotals n = (TrafficTotals) dailyStats.get(calendar.get(Calendar.DAY_OF_YEAR));
		if(n != null) {
			t.rxBytes = n.rxBytes;
			t.txBytes = n.txBytes;
			t.rxPackets = n.rxPackets;
			t.txPackets = n.txPackets;
		}
		return t;
	}
	
	public final TrafficTotals sumForPeriod(int startDay) {
		
		final Set keys = TrafficLimitHelper.getKeysForStartDay(dailyStats, startDay, calendar);
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = keys.iterator();
		while(i.hasNext()) {
			int day = ((Integer) i.next()).intValue();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;
	}	
	
	public final long[][] getTotalSeries(int type) {
		return buildSeries((int) type, 1);
	}

	public final long[][] getFirstPairSeries(int type) {
		return buildSeries((int) type, 2);
	}
		
	public final long[][] getSecondPairSeries(int type) {
		return buildSeries((int) type, 3);
	}
	
	/**
	 * Keeps days from 60 days before the span's start up to, but not including, 30 days after it,
	 * then sets changedStats to copies of every remaining day and returns true.
	 */
	public final boolean pruneOldEntries(TimeSpan span) {
		// remove entries outside the frame from 60 days back to 30 days ahead
		calendar.setTimeInMillis(span.getStartTime());
		// 60 days back
		calendar.add(Calendar.DAY_OF_YEAR, -60);		
		int start = calendar.get(Calendar.DAY_OF_YEAR);
		// 90 days forth
		calendar.add(Calendar.DAY_OF_YEAR, 90);
		int end = calendar.get(Calendar.DAY_OF_YEAR);
		
		Set keys = new HashSet();		
		// For a start on day 100, start is 40 and end 130, so days below 40 and from 130 up go;
		// for day 20 after a 365-day year, start is 325 and end 50, the window wraps, and only
		// days 50 to 324 are removed.
		if(start > 0 && end > start) {
			keys.addAll(dailyStats.headMap(start).keySet());
			keys.addAll(dailyStats.tailMap(end).keySet());
		} else {
			keys.addAll(dailyStats.subMap(end, start).keySet());
		}
		
		final Iterator i = keys.iterator();
		while(i.hasNext()) {
			Integer day = (Integer) i.next();
			dailyStats.remove(day);            						
		}

		// Copies are new TrafficTotals objects, so later addToDay calls do not change what flushTo
		// saves.
		changedStats = new TreeMap();
		final Iterator it = dailyStats.keySet().iterator();
		while(it.hasNext()) {
			final TrafficTotals stats = new TrafficTotals(); 
			Integer day = (Integer) it.next();
			stats.copyFrom((TrafficTotals) dailyStats.get(day));
			changedStats.put(day, stats);
		}
		return true;
	}

	/**
	 * Sums the days chosen by TrafficLimitHelper.getKeysForMonth for the given start day.
	 */
	public final TrafficTotals sumForWeek(int startDay) {
		
		final Set keys = TrafficLimitHelper.getKeysForMonth(
			dailyStats, startDay, calendar);
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = keys.iterator();
		while(i.hasNext()) {
			Integer day = (Integer) i.next();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;		
	}

	public final TrafficTotals sumForMonth(int startDay) {
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = TrafficLimitHelper.getKeysForWeek(
			dailyStats, startDay, calendar).iterator();
		
		while(i.hasNext()) {
			Integer day = (Integer) i.next();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;		
	}

	/**
	 * Sums the days chosen by TrafficLimitHelper.getKeysForYear for the given start day.
	 */
	public final TrafficTotals sumForCustom(int startDay) {
		TrafficTotals sum = null, out = new TrafficTotals();
		final Iterator i = TrafficLimitHelper.getKeysForYear(
			dailyStats, startDay, calendar).iterator();
		
		while(i.hasNext()) {
			Integer day = (Integer) i.next();
			sum = (TrafficTotals) dailyStats.get(day);
			out.rxBytes += sum.rxBytes;
			out.txBytes += sum.txBytes;
			out.rxPackets += sum.rxPackets;
			out.txPackets += sum.txPackets;
		}
		return out;		
	}
}
