/*
 * Keeps one uid's network traffic history as a list of live records plus day and month totals, and
 * turns it into reports, database rows and a compact hex trace. updateEntry grows or extends the
 * newest record from each counter sample. appendTrace writes the hourly sums of finished days and
 * hands each written record to accumulateEntry, which folds it into the day and month tables and
 * removes it from the list. pruneOldEntries then drops old keys. The report methods combine the
 * stored totals with whatever records remain, and saveToDatabase and loadFromDatabase round-trip
 * all of it through StatsDao, using aggregate type codes 0, 1 and 2 for the three tables.
 */
package com.tm.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.tm.database.NetworkUtils;
import com.tm.database.StatsDao;
import com.tm.database.TimeUtils;
import com.tm.prefs.local.PrefStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TrafficHistory
{
	private static final CharSequence INDENT = "    ";

	/**
	 * Live records in arrival order; updateEntry always treats the last element as the current
	 * record, so anything that inserts elsewhere changes which record receives new samples.
	 */
	private final ArrayList entries;
	/**
	 * Day totals for records whose wifi flag is true, keyed by dayKey; accumulateEntry and
	 * addTotals write here, and it is persisted with aggregate type 1.
	 */
	private final Hashtable dailyTotalsFlagged;
	/**
	 * Day totals for records whose wifi flag is false, keyed by dayKey and persisted with
	 * aggregate type 0.
	 */
	private final Hashtable dailyTotals;
	/**
	 * Month totals keyed by monthKey after the startDay shift, so a month key names a billing
	 * month rather than a calendar month; persisted with aggregate type 2.
	 */
	private final Hashtable monthlyTotals;
	private String appName;
	private String packageName;
	private int uid;
	/**
	 * Carried into every TrafficRow built here and saved with the trace row.
	 */
	public boolean flagged;
	public boolean hasPackageName;
	public boolean hasAppName;
	
	/**
	 * Formats the day label written after "day{" in appendTrace.
	 */
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

	public TrafficHistory()
	{
		this.entries = new ArrayList(10);
		this.dailyTotalsFlagged = new Hashtable(3);
		this.dailyTotals = new Hashtable(3);
		this.monthlyTotals = new Hashtable(2);

		this.appName = "";
		this.packageName = "";
		this.flagged = false;
		this.hasPackageName = false;
		this.hasAppName = false;
	}

	public TrafficHistory(int uid)
	{
		this();
		this.uid = uid;
	}

	/**
	 * The single name is used for both the app name and the package name until updateTextData or
	 * setNames replaces them.
	 */
	public TrafficHistory(int uid, String name)
	{
		this(uid);
		this.appName = name;
		this.packageName = name;
	}

	/**
	 * Deep copy: each record goes through copy() and each total through clone(), so changes to the
	 * new history do not reach the other one. The name strings are shared, which is harmless
	 * because String is immutable.
	 */
	public TrafficHistory(TrafficHistory other)
	{
		this.entries = new ArrayList(other.entries.size());
		Iterator entryIterator = other.entries.iterator();
		while (entryIterator.hasNext()) {
			this.entries.add(((TrafficRecord)entryIterator.next()).copy());
		}
		this.dailyTotalsFlagged = new Hashtable(other.dailyTotalsFlagged.size());
		Enumeration flaggedKeys = other.dailyTotalsFlagged.keys();
		while (flaggedKeys.hasMoreElements())
		{
			Integer key = (Integer)flaggedKeys.nextElement();
			this.dailyTotalsFlagged.put(new Integer(key.intValue()),((TrafficTotals2)other.dailyTotalsFlagged.get(key)).clone());
		}
		this.dailyTotals = new Hashtable(other.dailyTotals.size());
		Enumeration dailyKeys = other.dailyTotals.keys();
		while (dailyKeys.hasMoreElements())
		{
			Integer key = (Integer)dailyKeys.nextElement();
			this.dailyTotals.put(new Integer(key.intValue()),((TrafficTotals2)other.dailyTotals.get(key)).clone());
		}
		this.monthlyTotals = new Hashtable(other.monthlyTotals.size());
		Enumeration monthlyKeys = other.monthlyTotals.keys();
		while (monthlyKeys.hasMoreElements())
		{
			Integer key = (Integer)monthlyKeys.nextElement();
			this.monthlyTotals.put(new Integer(key.intValue()),((TrafficTotals2)other.monthlyTotals.get(key)).clone());
		}
		this.flagged = other.flagged;
		this.packageName = other.packageName;
		this.hasPackageName = other.hasPackageName;
		this.appName = other.appName;
		this.hasAppName = other.hasAppName;
		this.uid = other.uid;
	}

	/**
	 * Builds eight summaries, from today through the past 30 days, and fills each one immediately
	 * through resolvePeriodRange, so the returned list is complete before it reaches TrafficRow.
	 */
	private List createPeriods(int startDay)
	{
		List periods = new ArrayList(10);
		periods.add(new UsageSummary(UsagePeriod.TODAY));
		periods.add(new UsageSummary(UsagePeriod.YESTERDAY));
		periods.add(new UsageSummary(UsagePeriod.CURRENTWEEK));
		periods.add(new UsageSummary(UsagePeriod.LASTWEEK));
		periods.add(new UsageSummary(UsagePeriod.CURRENTMONTH));
		periods.add(new UsageSummary(UsagePeriod.LASTMONTH));
		periods.add(new UsageSummary(UsagePeriod.CURRENTCUSTOMER));
		periods.add(new UsageSummary(UsagePeriod.PAST30DAYS));
		Iterator iterator = periods.iterator();
		while (iterator.hasNext()) {
			resolvePeriodRange((UsageSummary)iterator.next(), startDay);
		}
		return periods;
	}

	/**
	 * Adds the entry at the given index to the daily and monthly aggregations and removes it from the entry list.
	 */
	private void accumulateEntry(int index, int startDay)
	{
		// rx and tx stay zero unless the record is foreground, so a non-foreground record still
		// creates or re-puts its day and month keys but adds no bytes.
		long rx = 0;
		long tx = 0;
		GregorianCalendar calendar = new GregorianCalendar();
		if ((index >= 0) && (index < this.entries.size()))
		{
			try
			{
				TrafficRecord record = (TrafficRecord)this.entries.get(index);
				if (record.hasTraffic())
				{
					// The day key is taken from toCalendar. recordCalendar is then set to
					// startMillis, and the month key is built from that time.
					GregorianCalendar recordCalendar = record.toCalendar(calendar);
					Integer dayKey = dayKey(recordCalendar);
					recordCalendar.setTimeInMillis(record.startMillis);
					// Billing-month shift. With startDay 10, a record on 5 April counts toward
					// March, giving monthKey 100*offset+2 instead of +3; a record on 12 April
					// stays in April.
					if (recordCalendar.get(Calendar.DAY_OF_MONTH) < startDay) {
						recordCalendar.add(Calendar.MONTH, -1);
					}
					Integer monthKey = monthKey(recordCalendar);
					boolean wifi = record.wifi;
					TrafficTotals2 dayTotal;
					// The wifi flag picks the day table. A fresh TrafficTotals2 is used when the
					// key is missing, and it is stored by the put calls below.
					if ((wifi) && (this.dailyTotalsFlagged.containsKey(dayKey)))
					{
						dayTotal = (TrafficTotals2)this.dailyTotalsFlagged.get(dayKey);
					}
					else if ((!wifi) && (this.dailyTotals.containsKey(dayKey)))
					{
						dayTotal = (TrafficTotals2)this.dailyTotals.get(dayKey);
					}
					else
					{
						dayTotal = new TrafficTotals2();
					}
					TrafficTotals2 monthTotal;
					if (this.monthlyTotals.containsKey(monthKey))
					{
						monthTotal = (TrafficTotals2)this.monthlyTotals.get(monthKey);
					}
					else
					{
						monthTotal = new TrafficTotals2();
					}
					if (record.foreground)
					{
						rx = record.getRxBytes();
						tx = record.getTxBytes();
					}
					dayTotal.addTraffic(rx, tx, record.mobile);
					monthTotal.addTraffic(rx, tx, record.mobile);
					if (wifi) {
						this.dailyTotalsFlagged.put(dayKey, dayTotal);
					} else {
						this.dailyTotals.put(dayKey, dayTotal);
					}
					this.monthlyTotals.put(monthKey, monthTotal);
				}
			}
			catch (Exception aggregateException) {}
			// Removal runs in its own try, so the record leaves the list even when aggregation
			// threw. Callers that loop by index must walk downward, because each call shifts every
			// later element.
			try
			{
				this.entries.remove(index);
			}
			catch (Exception removeException) {}
		}
	}

	/**
	 * Adds to the summary the traffic of each day in its period, using dayTotals for every day so
	 * that both the stored tables and the still-live records are counted.
	 */
	private void resolvePeriodRange(UsageSummary summary, int startDay)
	{
		UsagePeriod period = summary.getPeriod();
		int[] dayRange;
		if (period == UsagePeriod.TODAY)
		{
			summary.addTraffic(dayTotals(new GregorianCalendar()));
		}
		else if (period == UsagePeriod.YESTERDAY)
		{
			GregorianCalendar yesterday = new GregorianCalendar();
			// Yesterday is taken as exactly 86400000 ms (one day) before now, and its day key
			// comes from that instant.
			yesterday
					.setTimeInMillis(yesterday.getTimeInMillis() - 86400000);
			summary.addTraffic(dayTotals(yesterday));
		}
		else
		{
			if (period == UsagePeriod.CURRENTWEEK)
			{
				dayRange = TimeUtils
						.getWeekDayKeys(startDay, new GregorianCalendar());
			}
			else if (period == UsagePeriod.LASTWEEK)
			{
				dayRange = TimeUtils.getLastWeekDayKeys(startDay,
						new GregorianCalendar());
			}
			else if (period == UsagePeriod.CURRENTMONTH)
			{
				dayRange = TimeUtils.getMonthDayKeys(startDay,
						new GregorianCalendar());
			}
			else if (period == UsagePeriod.LASTMONTH)
			{
				dayRange = TimeUtils.getLastMonthDayKeys(startDay,
						new GregorianCalendar());
			}
			else if (period == UsagePeriod.CURRENTCUSTOMER)
			{
				// Uses a custom period length read from PrefStore, falling back to 30 days when
				// the preference is unset.
				dayRange = TimeUtils.getPeriodDayKeys(startDay,
						PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 30),
						new GregorianCalendar());
			}
			else if (period == UsagePeriod.PAST30DAYS)
			{
				dayRange = TimeUtils.getLast30DayKeys();
			}
			else
			{
				dayRange = TimeUtils.getMonthDayKeys(startDay,
						new GregorianCalendar());
			}
			// dayRange holds first and last day-of-year values; each one is set on a calendar of
			// the current year, and that day's totals are added, both ends included.
			GregorianCalendar dayCalendar = new GregorianCalendar();
			for (int dayOfYear = dayRange[0]; dayOfYear <= dayRange[1]; dayOfYear++)
			{
				dayCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
				summary.addTraffic(dayTotals(dayCalendar));
			}
		}
	}

	/**
	 * Writes one TraceAggregations row: uid as text, then the table code (0, 1 or 2), the day or
	 * month key, and the four sums in mobile rx, mobile tx, wifi rx, wifi tx order.
	 * loadFromDatabase reads them back in that column order.
	 */
	private void insertAggregate(StatsDao dao, int type, int key, TrafficTotals2 totals)
	{
		dao.traceAggregationInsert.bindString(1, Integer.toString(this.uid));
		dao.traceAggregationInsert.bindLong(2, type);
		dao.traceAggregationInsert.bindLong(3, key);
		dao.traceAggregationInsert.bindLong(4, totals.mobileRx);
		dao.traceAggregationInsert.bindLong(5, totals.mobileTx);
		dao.traceAggregationInsert.bindLong(6, totals.wifiRx);
		dao.traceAggregationInsert.bindLong(7, totals.wifiTx);
		dao.traceAggregationInsert.executeInsert();
	}

	/**
	 * Resolves the name, icon and package for the report row. Uids below 12 get only appName.
	 * System uids get a NetworkUtils name. A uid with exactly one package gets that package's
	 * label and icon. Everything else falls back to getNameForUid or the stored names, and null is
	 * returned only when that last lookup throws.
	 */
	private AppEntry resolveAppIdentity(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		if (this.uid < 12) {
			return new AppEntry(appName);
		}

		if (NetworkUtils.isSystemUid(uid)) {
			return new AppEntry(NetworkUtils.getSystemUidName(uid), null,
			NetworkUtils.getPackageNameForUid(packageManager, uid));
		}
		try
		{
			String[] packages = packageManager.getPackagesForUid(uid);
			if ((packages != null) && (packages.length == 1))
			{
				// 128 is PackageManager.GET_META_DATA.
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(packages[0], 128);
				if (applicationInfo != null)
				{
					Drawable icon = null;
					try
					{
						icon = packageManager
								.getApplicationIcon(applicationInfo);
					}
					catch (OutOfMemoryError outOfMemoryError) {}
					CharSequence label = packageManager
							.getApplicationLabel(applicationInfo);
					if (label != null)
					{
						String name = label.toString();
						return new AppEntry(name, icon, packages[0]);
					}
				}
			}
		}
		catch (Exception packageException)
		{
			new StringBuilder().append("getAppDisplayName (1): ")
					.append(packageException.toString());
		}
		// Reached when the uid has zero or several packages, when the label is null, or when the
		// first lookup threw.
		try
		{
			String name = packageManager.getNameForUid(this.uid);
			if (name != null) {
				return new AppEntry(name);
			}
			return new AppEntry(this.appName, null, this.packageName);
		}
		catch (Exception nameException)
		{
			new StringBuilder().append("getAppDisplayName (2): ")
				.append(nameException.toString());
		}
		return null;
	}

	/**
	 * Totals for one calendar day: the stored entries of both day tables plus every live record
	 * whose start falls on the same day of the year as the given day.
	 */
	private TrafficTotals2 dayTotals(Calendar day)
	{
		TrafficTotals2 totals = new TrafficTotals2();
		Integer dayKey = dayKey(day);
		if ((this.dailyTotals != null) && (this.dailyTotals.containsKey(dayKey))) {
			totals.addTotals((TrafficTotals2)this.dailyTotals
					.get(dayKey));
		}
		if ((this.dailyTotalsFlagged != null) && (this.dailyTotalsFlagged.containsKey(dayKey))) {
			totals.addTotals((TrafficTotals2)this.dailyTotalsFlagged.get(dayKey));
		}
		GregorianCalendar recordCalendar = new GregorianCalendar();
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			TrafficRecord record = (TrafficRecord)this.entries.get(i);
			recordCalendar.setTimeInMillis(record.startMillis);
			if (recordCalendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				totals.addTraffic(record.getRxBytes(), record.getTxBytes(), record.mobile);
			}
		}
		return totals;
	}

	/**
	 * Packs a date as 10000*yearOffset + 100*month + day, with month zero-based. For 15 March 2024
	 * that is 10000*124 + 100*2 + 15 = 1240215. Keys therefore sort in date order, which
	 * pruneOldEntries relies on for its <= comparison.
	 */
	private static int dayKey(Calendar calendar)
	{
		return 10000 * yearOffset(calendar) + 100 * calendar.get(Calendar.MONTH)
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Packs a month as 100*yearOffset + zero-based month; March 2024 gives 100*124 + 2 = 12402.
	 */
	private static int monthKey(Calendar calendar)
	{
		return 100 * yearOffset(calendar) + calendar.get(Calendar.MONTH);
	}

	private static int yearOffset(Calendar calendar)
	{
		int year = calendar.get(Calendar.YEAR);
		// Years before 1900 all map to offset 0, so their keys collide.
		return year >= 1900 ? year - 1900 : 0;
	}

	private void pruneOldEntries()
	{
		long now = new Date().getTime();
		GregorianCalendar dayLimit = new GregorianCalendar();
		GregorianCalendar monthLimit = new GregorianCalendar();
		// The cut-offs are 31 days (2678400000 ms) before now for day keys and 186 days
		// (16070400000 ms) before now for month keys. Keys on or before the cut-off are removed.
		dayLimit.setTime(new Date(now - 2678400000L));
		monthLimit.setTime(new Date(now - 16070400000L));
		int oldestDayKey = dayKey(dayLimit);
		int oldestMonthKey = monthKey(monthLimit);
		Enumeration keys = this.dailyTotalsFlagged.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer)keys.nextElement();
			if (key.intValue() <= oldestDayKey) {
				this.dailyTotalsFlagged.remove(key);
			}
		}
		keys = this.dailyTotals.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer)keys.nextElement();
			if (key.intValue() <= oldestDayKey) {
				this.dailyTotals.remove(key);
			}
		}
		keys = this.monthlyTotals.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer)keys.nextElement();
			if (key.intValue() <= oldestMonthKey) {
				this.monthlyTotals.remove(key);
			}
		}
	}

	/**
	 * Applies one counter sample to the newest record and returns flags with any change bits
	 * added. Uid 1 is given deltas, while other uids are given running totals, and their deltas
	 * are taken against the stored rxTotal and txTotal.
	 */
	protected final int updateEntry(long time, boolean mobile, long rxBytes, long txBytes, boolean wifi, int flags)
	{
		int index = this.entries.size() - 1;
		TrafficRecord record;
		long txTotal;
		long rxTotal;
		long rxDelta;
		long txDelta;
		int lastHour;
		int currentHour;
		try
		{
			// An empty history starts with the sample itself as its first record, and flags are
			// returned unchanged.
			if (index < 0)
			{
				this.entries.add(new TrafficRecord(time, rxBytes, txBytes, mobile, wifi));
				return flags;
			}
			record = (TrafficRecord)this.entries.get(index);
			// UID 1 receives deltas, all others receive running totals
			if (this.uid == 1)
			{
				txTotal = 0;
				rxTotal = 0;
				rxDelta = rxBytes;
				txDelta = txBytes;
			}
			else
			{
				// Example: record.rxTotal 5000 and a sample of 5600 give rxDelta 600.
				rxDelta = rxBytes - record.rxTotal;
				txDelta = txBytes - record.txTotal;
				txTotal = txBytes;
				rxTotal = rxBytes;
			}
			// A negative delta in either direction zeroes both, so a counter that went backwards
			// adds no traffic.
			if ((rxDelta < 0) || (txDelta < 0))
			{
				rxDelta = 0;
				txDelta = 0;
			}
			// Change bits for uid 1: 1 means the mobile state changed, 0x20 that the wifi state
			// changed, 4 that the clock hour differs from the record's end, 2 that more than
			// 300000 ms (5 minutes) passed since the record started, 8 that the sample is older
			// than the start, and 16 that the record is foreground. Bits 4, 2 and 8 exclude each
			// other.
			if (this.uid == 1)
			{
				if (mobile != record.mobile) {
					flags |= 1;
				}
				if (wifi != record.wifi) {
					flags |= 0x20;
				}
				// Hours are counted as whole 3600000 ms periods since the epoch. An end at hour 10
				// and a sample at hour 11 set bit 4.
				lastHour = (int)(record.endMillis / 3600000);
				currentHour = (int)(time / 3600000);
				if (currentHour != lastHour) {
					flags |= 4;
				} else if (time - record.startMillis > 300000L) {
					flags |= 2;
				} else if (time - record.startMillis < 0L) {
					flags |= 8;
				}
				if ((record != null) && (record.foreground)) {
					flags |= 16;
				}
			}
			// Any bit set, including bits passed in by the caller, closes the current record and
			// starts a new one at this sample.
			if (flags != 0)
			{
				if (!record.foreground) {
					// With no positive delta, or with bit 0x10 set, nothing is added to the
					// record; for uid 1 only its end time moves forward.
					if (((rxDelta <= 0L) && (txDelta <= 0L)) || ((flags & 0x10) != 0))
					{
						if (this.uid == 1) {
							record.endMillis = time;
						}
					}
					else
					{
						// Usage time grows by the gap since the last sample, capped at 300000 ms
						// per sample. type counts runs of samples that carried traffic: it goes up
						// only when roaming was false, and roaming then stays true until a sample
						// with no traffic.
						long elapsed = time - record.endMillis;
						if (elapsed < 300000L) {
							record.sequence += elapsed;
						} else {
							record.sequence += 300000L;
						}
						record.endMillis = time;
						record.rxBytes += rxDelta;
						record.txBytes += txDelta;
						record.rxTotal = rxTotal;
						record.txTotal = txTotal;
						if (!record.roaming) {
							record.type += 1;
						}
						record.roaming = true;
					}
				}
				TrafficRecord nextRecord = new TrafficRecord(time,
						rxTotal, txTotal, mobile, wifi);
				// A record without traffic is replaced by the new one instead of kept, except for
				// uid 1, which always appends.
				if ((record.hasTraffic()) || (this.uid == 1)) {
					this.entries.add(nextRecord);
				} else {
					this.entries.set(index, nextRecord);
				}
				return flags;
			}
			// No change bits: a foreground record is never extended. It is followed or replaced by
			// a new record with the same keep-or-replace rule as above.
			if (record.foreground)
			{
				TrafficRecord nextRecord = new TrafficRecord(time, rxTotal, txTotal, mobile, wifi);
				if ((this.uid != 1) && (!record.hasTraffic())) {
					this.entries.set(index, nextRecord);
				} else {
					this.entries.add(nextRecord);
				}
			}
			else
			{
				// An idle record for a uid other than 1 moves its start up to its last end, so the
				// start time tracks the last sample before traffic begins.
				if ((!record.hasTraffic()) && (this.uid != 1)) {
					record.startMillis = record.endMillis;
				}
				if ((rxDelta > 0L) || (txDelta > 0L))
				{
					long elapsed = time - record.endMillis;
					if (elapsed < 300000L) {
						record.sequence += elapsed;
					} else {
						record.sequence += 300000L;
					}
					if (!record.roaming) {
						record.type += 1;
					}
					record.roaming = true;
				}
				else
				{
					record.roaming = false;
				}
				record.endMillis = time;
				record.rxBytes += rxDelta;
				record.txBytes += txDelta;
				record.rxTotal = rxTotal;
				record.txTotal = txTotal;
				return flags;
			}
		}
		catch (Exception exception)
		{
			new StringBuilder().append(getClass().getSimpleName()).append(".updateEntry: currentIdx=").append(index).append(", Entries.size=").append(this.entries.size()).append(", UID=")
					.append(this.uid);
		}
		return flags;
	}

	/**
	 * Fills this history from the database. The uid comes from loadTrace at the given position,
	 * then that uid's TraceEntries rows become records and its TraceAggregations rows fill the
	 * three tables. Each half catches its own failure, so one half can load when the other fails.
	 * The uid is returned.
	 */
	protected final int loadFromDatabase(StatsDao dao, int position)
	{
		this.uid = dao.loadTrace(this, position);
		String[] selectionArgs = { new Integer(this.uid).toString() };
		String[] columns = { "start", "stop", "startrxbytes", "stoprxbytes", "starttxbytes", "stoptxbytes", "type", "usagetime", "transfercounter", "lasttransfer" };
		try
		{
			Cursor entryCursor = dao.query("TraceEntries", columns, "uid = ?", selectionArgs, null);
			if (entryCursor.moveToFirst()) {
				do
				{
					long startRx = entryCursor.getLong(2);
					long stopRx = entryCursor.getLong(3);
					long startTx = entryCursor.getLong(4);
					long stopTx = entryCursor.getLong(5);
					long usageTime = entryCursor.getLong(7);
					int transferCounter = entryCursor.getInt(8);
					boolean lastTransfer = Boolean.parseBoolean(entryCursor.getString(9));
					// Byte counts are stored as start and stop counter values; the record gets
					// stop minus start as its bytes and stop as its running total, reversing
					// saveToDatabase.
					TrafficRecord record = new TrafficRecord(
							entryCursor.getLong(0),
							entryCursor.getLong(1), stopRx - startRx, stopRx, stopTx - startTx,
							stopTx, entryCursor.getInt(6), usageTime, transferCounter, lastTransfer);
					this.entries.add(record);
				} while (entryCursor.moveToNext());
			}
			entryCursor.close();
		}
		catch (Exception entryException)
		{
			new StringBuilder().append("TraceEntries.deserialize failed on UID ").append(this.uid);
		}
		try
		{
			Cursor aggregationCursor = dao.query("TraceAggregations", null, "uid = ?", selectionArgs, null);
			if (aggregationCursor.moveToFirst()) {
				do
				{
					int type = (int)aggregationCursor.getLong(2);
					Integer key = (int)aggregationCursor.getLong(3);
					TrafficTotals2 totals = new TrafficTotals2(aggregationCursor.getLong(4), aggregationCursor.getLong(5), aggregationCursor.getLong(6), aggregationCursor.getLong(7));
					// Type codes match insertAggregate: 0 is dailyTotals, 1 is dailyTotalsFlagged,
					// 2 is monthlyTotals. Any other code is read but not stored.
					switch (type)
					{
					case 0: 
						this.dailyTotals.put(key, totals);
						break;
					case 1: 
						this.dailyTotalsFlagged.put(key, totals);
						break;
					case 2: 
						this.monthlyTotals.put(key, totals);
					}
				} while (aggregationCursor.moveToNext());
			}
			aggregationCursor.close();
		}
		catch (Exception aggregationException)
		{
			new StringBuilder().append("TraceEntries.deserialize of data aggreations failed on UID ").append(this.uid);
		}
		return this.uid;
	}

	/**
	 * Sums both day tables and the matching live records for one day. Records are matched by day
	 * of month against the given day, and each record goes to the mobile or the other pair of
	 * fields depending on its mobile flag.
	 */
	public final TrafficTotals getTotalsForDay(Calendar day)
	{
		TrafficTotals dayTotals = new TrafficTotals();
		Integer dayKey = dayKey(day);
		if (this.dailyTotalsFlagged.containsKey(dayKey))
		{
			TrafficTotals2 stored = (TrafficTotals2)this.dailyTotalsFlagged.get(dayKey);
			dayTotals.rxBytes += stored.mobileRx;
			dayTotals.txBytes += stored.mobileTx;
			dayTotals.rxPackets += stored.wifiRx;
			dayTotals.txPackets += stored.wifiTx;
		}
		if (this.dailyTotals.containsKey(dayKey))
		{
			TrafficTotals2 stored = (TrafficTotals2)this.dailyTotals.get(dayKey);
			dayTotals.rxBytes += stored.mobileRx;
			dayTotals.txBytes += stored.mobileTx;
			dayTotals.rxPackets += stored.wifiRx;
			dayTotals.txPackets += stored.wifiTx;
		}
		GregorianCalendar recordCalendar = new GregorianCalendar();
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			TrafficRecord record = (TrafficRecord)this.entries.get(i);
			recordCalendar.setTimeInMillis(record.startMillis);
			boolean sameDay;
			if (recordCalendar.get(Calendar.DAY_OF_MONTH) == day
					.get(Calendar.DAY_OF_MONTH)) {
				sameDay = true;
			} else {
				sameDay = false;
			}
			if ((sameDay) && (record.mobile))
			{
				dayTotals.rxBytes += record.rxBytes;
				dayTotals.txBytes += record.txBytes;
			}
			else if (sameDay)
			{
				dayTotals.rxPackets += record.rxBytes;
				dayTotals.txPackets += record.txBytes;
			}
		}
		return dayTotals;
	}

	/**
	 * Builds the report row with the eight period summaries, adds each live record that falls in
	 * the current billing month, then adds the stored month total for that billing month.
	 */
	public final TrafficRow getReport(int startDay, Context context)
	{
		AppEntry appEntry = resolveAppIdentity(context);
		GregorianCalendar nowCalendar = new GregorianCalendar();
		GregorianCalendar recordCalendar = new GregorianCalendar();
		TrafficRow report = new TrafficRow(this.uid,this.flagged, appEntry, createPeriods(startDay));
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
		{
			TrafficRecord record = (TrafficRecord)iterator.next();
			nowCalendar.setTimeInMillis(System.currentTimeMillis());
			recordCalendar.setTimeInMillis(record.startMillis);
			// Both dates get the same startDay shift before months are compared. With startDay 15
			// and today 3 May, the current period is April; a record from 20 April is included,
			// while one from 10 April counts as March and is left out.
			if (nowCalendar.get(Calendar.DAY_OF_MONTH) < startDay)
			{
				nowCalendar.add(Calendar.MONTH,-1);
			}
			if (recordCalendar.get(Calendar.DAY_OF_MONTH) < startDay)
			{
				recordCalendar.add(Calendar.MONTH,-1);
			}
			boolean samePeriod;
			if ((recordCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)) && (recordCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR))) {
				samePeriod = true;
			} else {
				samePeriod = false;
			}
			if (samePeriod)
			{
				report.addRecord(record);
				if (this.uid == 5)
				{
					new StringBuilder().append(" - StartTime: ")
							.append(DateFormatter.format(record.startMillis));
					new StringBuilder().append(" - StopTime: ")
							.append(DateFormatter.format(record.endMillis));
				}
			}
		}
		GregorianCalendar periodCalendar = new GregorianCalendar();
		if (periodCalendar.get(Calendar.DAY_OF_MONTH) < startDay)
		{
			periodCalendar.add(Calendar.MONTH,-1);
		}
		Integer monthKey = monthKey(periodCalendar);
		if (this.monthlyTotals.containsKey(monthKey)) {
			report.addTraffic((TrafficTotals2)this.monthlyTotals.get(monthKey));
		}
		return report;
	}

	/**
	 * Returns the live list itself, so changes made by the caller alter this history directly.
	 */
	protected final ArrayList getEntries()
	{
		return this.entries;
	}

	/**
	 * The newest entry, or null while the history holds none.
	 */
	protected final TrafficRecord getLastEntry()
	{
		return this.entries.isEmpty() ? null : (TrafficRecord) this.entries.get(this.entries.size() - 1);
	}

	/**
	 * True when a live entry or a stored day or month total carries traffic.
	 */
	protected final boolean hasData()
	{
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext()) {
			if (((TrafficRecord) iterator.next()).hasTraffic()) {
				return true;
			}
		}
		Hashtable[] stores = { this.dailyTotals, this.dailyTotalsFlagged, this.monthlyTotals };
		for (int i = 0; i < stores.length; i++) {
			Iterator totals = stores[i].values().iterator();
			while (totals.hasNext()) {
				if (((TrafficTotals2) totals.next()).hasTraffic()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resets the names to placeholders and then fills them from the platform. A system uid takes
	 * its NetworkUtils name, and when the uid has packages, the first package's name and label
	 * replace the placeholders. An exception keeps whatever was set before it.
	 */
	protected final void updateTextData(Context context)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			this.packageName = "Package name unknown";
			this.appName = ("[UID=" + this.uid + "] Application name unknown");
			if (NetworkUtils.isSystemUid(this.uid))
			{
				this.hasPackageName = true;
				this.appName = NetworkUtils.getSystemUidName(this.uid);
				this.hasAppName = true;
			}
			String[] packages = packageManager.getPackagesForUid(this.uid);
			if (packages != null)
			{
				this.packageName = packages[0];
				this.hasPackageName = true;
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(packages[0], 128);
				if (applicationInfo != null)
				{
					CharSequence label = packageManager.getApplicationLabel(applicationInfo);
					if (label != null)
					{
						this.appName = label.toString();
						this.hasAppName = true;
					}
				}
			}
		}
		catch (Exception exception)
		{
			new StringBuilder().append("updateTextData: ").append(exception.toString());
		}
	}

	protected final void addEntry(TrafficRecord record)
	{
		if (this.entries != null) {
			this.entries.add(record);
		}
	}

	/**
	 * Adds t2 into today's entry of the flagged day table and into the current billing month's
	 * entry. New entries copy the four fields rather than storing t2, so later changes to t2 do
	 * not reach the tables.
	 */
	public final void addTotals(TrafficTotals2 t2, int startDate)
	{
		Calendar dailyTotalCal = new GregorianCalendar();
		int dailyTotalKey = dayKey(dailyTotalCal);
		TrafficTotals2 dailyTotal = (TrafficTotals2) this.dailyTotalsFlagged.get(dailyTotalKey);
		if (dailyTotal != null)
		{
			dailyTotal.mobileRx += t2.mobileRx;
			dailyTotal.mobileTx += t2.mobileTx;
			dailyTotal.wifiRx += t2.wifiRx;
			dailyTotal.wifiTx += t2.wifiTx;
		}
		else
		{
			dailyTotal = new TrafficTotals2();
			dailyTotal.mobileRx = t2.mobileRx;
			dailyTotal.mobileTx = t2.mobileTx;
			dailyTotal.wifiRx = t2.wifiRx;
			dailyTotal.wifiTx = t2.wifiTx;
			this.dailyTotalsFlagged.put(dailyTotalKey, dailyTotal);
		}
		// The same startDay shift as accumulateEntry.
		if (dailyTotalCal.get(Calendar.DAY_OF_MONTH) < startDate) {
			dailyTotalCal.add(Calendar.MONTH, -1);
		}
		int monthlyTotalKey = monthKey(dailyTotalCal);
		TrafficTotals2 monthlyTotal = (TrafficTotals2) this.monthlyTotals.get(monthlyTotalKey);
		if (monthlyTotal != null)
		{
			monthlyTotal.mobileRx += t2.mobileRx;
			monthlyTotal.mobileTx += t2.mobileTx;
			monthlyTotal.wifiRx += t2.wifiRx;
			monthlyTotal.wifiTx += t2.wifiTx;
		}
		else
		{
			monthlyTotal = new TrafficTotals2();
			monthlyTotal.mobileRx = t2.mobileRx;
			monthlyTotal.mobileTx = t2.mobileTx;
			monthlyTotal.wifiRx = t2.wifiRx;
			monthlyTotal.wifiTx = t2.wifiTx;
			this.monthlyTotals.put(monthlyTotalKey, monthlyTotal);
		}
	}

	/**
	 * Writes the trace row first, then every aggregate with its table code, then one TraceEntries
	 * row per live record.
	 */
	public final void saveToDatabase(StatsDao dao)
	{
		dao.insertTrace(this.uid, this.packageName, this.appName, this.flagged, this.hasPackageName, this.hasAppName);
		Integer key;
		if (this.dailyTotalsFlagged != null)
		{
			Enumeration flaggedKeys = this.dailyTotalsFlagged.keys();
			while (flaggedKeys.hasMoreElements())
			{
				key = (Integer)flaggedKeys.nextElement();
				insertAggregate(dao, 1, key.intValue(), (TrafficTotals2)this.dailyTotalsFlagged.get(key));
			}
		}
		if (this.dailyTotals != null)
		{
			Enumeration dailyKeys = this.dailyTotals.keys();
			while (dailyKeys.hasMoreElements())
			{
				key = (Integer)dailyKeys.nextElement();
				insertAggregate(dao, 0, key.intValue(), (TrafficTotals2)this.dailyTotals.get(key));
			}
		}
		if (this.monthlyTotals != null)
		{
			Enumeration monthlyKeys = this.monthlyTotals.keys();
			while (monthlyKeys.hasMoreElements())
			{
				key = (Integer)monthlyKeys.nextElement();
				insertAggregate(dao, 2, key.intValue(), (TrafficTotals2)this.monthlyTotals.get(key));
			}
		}
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
		{
			TrafficRecord record = (TrafficRecord)iterator.next();
			dao.traceEntryInsert.bindString(1, Integer.toString(this.uid));
			dao.traceEntryInsert.bindLong(2, record.startMillis);
			dao.traceEntryInsert.bindLong(3, record.endMillis);
			// The start counter is stored as total minus bytes. With rxTotal 9000 and rxBytes 1200
			// the row holds 7800 and 9000, and loadFromDatabase gets 1200 back by subtraction.
			dao.traceEntryInsert.bindLong(4, record.rxTotal - record.rxBytes);
			dao.traceEntryInsert.bindLong(5, record.rxTotal);
			dao.traceEntryInsert.bindLong(6, record.txTotal - record.txBytes);
			dao.traceEntryInsert.bindLong(7, record.txTotal);
			// stored type code combines the mobile, wifi and foreground flags
			byte type;
			// The chain works out to 4 for foreground, plus 2 for mobile, plus 1 when wifi is
			// false. For example, a mobile, non-wifi, foreground record gets 4+2+1 = 7.
			if ((record.mobile) && (record.wifi) && (!record.foreground)) {
				type = 2;
			} else if ((record.mobile) && (!record.wifi) && (!record.foreground)) {
				type = 3;
			} else if ((!record.mobile) && (record.wifi) && (!record.foreground)) {
				type = 0;
			} else if ((!record.mobile) && (!record.wifi) && (!record.foreground)) {
				type = 1;
			} else if ((record.mobile) && (record.wifi) && (record.foreground)) {
				type = 6;
			} else if ((record.mobile) && (!record.wifi) && (record.foreground)) {
				type = 7;
			} else if ((!record.mobile) && (record.wifi) && (record.foreground)) {
				type = 4;
			} else if ((!record.mobile) && (!record.wifi) && (record.foreground)) {
				type = 5;
			} else {
				type = 0;
			}
			dao.traceEntryInsert.bindString(8, Integer.toString(type));
			dao.traceEntryInsert.bindLong(9, record.sequence);
			dao.traceEntryInsert.bindString(10, Integer.toString(record.type));
			dao.traceEntryInsert.bindString(11, Boolean.toString(record.roaming));
			dao.traceEntryInsert.executeInsert();
		}
	}

	public final void setNames(String packageName, String appName)
	{
		this.packageName = packageName;
		this.appName = appName;
	}

	/**
	 * Appends the hourly traffic of all finished days to the trace and moves those entries into the aggregations.
	 */
	public final void appendTrace(StringBuilder builder, int startDay, PackageManager packageManager)
	{
		// Elapsed time is measured only for the dl{} field written at the end.
		long startNanos = System.nanoTime();
		GregorianCalendar nowCalendar = new GregorianCalendar();
		GregorianCalendar recordCalendar = new GregorianCalendar();
		// Midnight at the start of today; records that start earlier belong to finished days.
		GregorianCalendar midnightCalendar = new GregorianCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH), 0, 0);
		long todayStart = midnightCalendar.getTimeInMillis();
		int headerWritten = 0;
		// Slots 0 to 3 hold bytes and usage for wifi-only, neither, mobile with wifi, and
		// mobile-only records. Slots 4 to 7 hold the matching bytes trimmed off by the
		// distribution (getRxDelta/getTxDelta) and record.type sums in the same order.
		long[] rxSums = new long[8];
		long[] txSums = new long[8];
		long[] usageSums = new long[8];
		byte[] rxTxLengths = new byte[8];
		byte[] usageLengths = new byte[8];
		Formatter[] rxTxFormatters = new Formatter[8];
		Formatter[] usageFormatters = new Formatter[8];
		StringBuilder usageBuilder = new StringBuilder();
		int initialEntryCount = this.entries == null ? 0 : this.entries.size();
		// Each pass handles one day, the day of the first record that is foreground or from before
		// today. The loop ends when no such record remains or after 100 passes.
		int pass = 0;
		while (++pass <= 100)
		{
			TrafficRecord record;
			GregorianCalendar dayCalendar = null;
			Iterator iterator = this.entries.iterator();
			while (iterator.hasNext())
			{
				record = (TrafficRecord)iterator.next();
				if ((record.foreground) || (record.toCalendar(recordCalendar).getTimeInMillis() < todayStart))
				{
					dayCalendar = (GregorianCalendar)recordCalendar.clone();
					break;
				}
			}
			if (dayCalendar == null)
			{
				break;
			}
			int dayStarted = 0;
			GregorianCalendar hourCalendar = new GregorianCalendar(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DAY_OF_MONTH));
			long dayEnd = hourCalendar.getTimeInMillis() + 86400000L;
			// Hours run from 23 down to 0, and each record is taken in the first hour whose start
			// it has reached, so every record is counted exactly once, in its own hour.
			for (byte hour = 23; hour >= 0; hour = (byte)(hour + -1))
			{
				int slot = 0;
				while (slot < 8)
				{
					rxSums[slot] = 0;
					txSums[slot] = 0;
					rxTxLengths[slot] = 0;
					slot++;
				}
				slot = 0;
				while (slot < 8)
				{
					usageSums[slot] = 0;
					usageLengths[slot] = 0;
					slot++;
				}
				hourCalendar.set(Calendar.HOUR_OF_DAY, hour);
				long hourStart = hourCalendar.getTimeInMillis();
				if (hourStart < dayEnd)
				{
					// Walks the list from the end because accumulateEntry removes the record at i,
					// which keeps every lower index valid.
					for (int i = this.entries.size() - 1; i >= 0; i--)
					{
						record = (TrafficRecord)this.entries.get(i);
						long recordTime = record.toCalendar(recordCalendar).getTimeInMillis();
						if ((recordTime >= hourStart) && (recordTime < dayEnd) && ((record.foreground) || (recordTime < todayStart)))
						{
							if (record.mobile)
							{
								if (record.wifi)
								{
									rxSums[2] += record.getRxBytes();
									txSums[2] += record.getTxBytes();
									usageSums[2] += record.sequence;
									usageSums[6] += record.type;
									rxSums[6] += record.getRxDelta();
									txSums[6] += record.getTxDelta();
								}
								else
								{
									rxSums[3] += record.getRxBytes();
									txSums[3] += record.getTxBytes();
									usageSums[3] += record.sequence;
									usageSums[7] += record.type;
									rxSums[7] += record.getRxDelta();
									txSums[7] += record.getTxDelta();
								}
							}
							else if (record.wifi)
							{
								rxSums[0] += record.getRxBytes();
								txSums[0] += record.getTxBytes();
								usageSums[0] += record.sequence;
								usageSums[4] += record.type;
								rxSums[4] += record.getRxDelta();
								txSums[4] += record.getTxDelta();
							}
							else
							{
								rxSums[1] += record.getRxBytes();
								txSums[1] += record.getTxBytes();
								usageSums[1] += record.sequence;
								usageSums[5] += record.type;
								rxSums[5] += record.getRxDelta();
								txSums[5] += record.getTxDelta();
							}
							accumulateEntry(i,startDay);
						}
					}
					byte rxTxCount = 0;
					byte usageCount = 0;
					slot = 0;
					while (slot < 8)
					{
						if ((rxSums[slot] != 0) || (txSums[slot] != 0))
						{
							rxTxFormatters[slot] = new Formatter();
							// formatHex returns a length that is stored for the slot and passed
							// into the second call, so the tx value is appended to the same
							// formatter on top of the rx length.
							rxTxLengths[slot] = CodecUtils.formatHex(rxTxFormatters[slot], rxSums[slot], rxTxLengths[slot]);
							rxTxLengths[slot] = CodecUtils.formatHex(rxTxFormatters[slot], txSums[slot], rxTxLengths[slot]);
							rxTxCount = (byte)(rxTxCount + 1);
						}
						slot++;
					}
					// usage times are reported in seconds
					usageSums[0] /= 1000L;
					usageSums[1] /= 1000L;
					usageSums[2] /= 1000L;
					usageSums[3] /= 1000L;
					slot = 0;
					while (slot < 8)
					{
						if (usageSums[slot] != 0)
						{
							usageFormatters[slot] = new Formatter();
							usageLengths[slot] = CodecUtils.formatHex(usageFormatters[slot], usageSums[slot], usageLengths[slot]);
							usageCount = (byte)(usageCount + 1);
						}
						slot++;
					}
					// Hours whose slots are all zero write nothing. Their records have already
					// been folded into the tables above.
					if ((rxTxCount > 0) || (usageCount > 0))
					{
						if (headerWritten == 0)
						{
							headerWritten = 1;
							// The trace header is written once, before the first non-empty hour. A
							// uid above 12 also gets uidN{} when the package looked up for the uid
							// differs from packageName, with "null" when the lookup returns
							// nothing.
							builder.append("trace{name{" + this.appName + "}pck{" + this.packageName + "}uid{" + this.uid + "}");
							if (this.uid > 12)
							{
								String uidName = NetworkUtils.getPackageNameForUid(packageManager, this.uid);
								if (uidName == null) {
									uidName = "null";
								}
								if (!this.packageName.equals(uidName)) {
									builder.append(new StringBuilder().append("uidN{").append(uidName).append("}").toString());
								}
							}
						}
						if (dayStarted == 0)
						{
							dayStarted = 1;
							// Each day writes "day{yyyyMMdd}rxtx{" into builder and "uc{" into the
							// separate usage buffer. The two are joined when the day closes, so
							// the usage block follows the rx/tx block.
							builder.append("day{" + DAY_FORMAT.format(hourCalendar.getTime()) + "}rxtx{");
							usageBuilder.append("uc{");
						}
						Formatter formatter;
						if (rxTxCount > 0)
						{
							formatter = new Formatter(builder);
							// Each hour's rx/tx record is the hour and the count of non-empty
							// slots, each as two hex digits, then for each such slot its index as
							// two hex digits, its length as one hex digit, and the slot's
							// formatted digits.
							formatter.format("%02x", new Object[] { Byte.valueOf(hour) });
							formatter.format("%02x", new Object[] { Byte.valueOf(rxTxCount) });
							for (slot = 0; slot < 8; slot++) {
								if (rxTxLengths[slot] != 0)
								{
									formatter.format("%02x", new Object[] { Byte.valueOf((byte)slot) });
									formatter.format("%01x", new Object[] { Byte.valueOf(rxTxLengths[slot]) });
									formatter.flush();
									builder.append(rxTxFormatters[slot].toString());
									rxTxFormatters[slot].close();
								}
							}
							formatter.close();
						}
						if (usageCount > 0)
						{
							formatter = new Formatter(usageBuilder);
							formatter.format("%02x", new Object[] { Byte.valueOf(hour) });
							formatter.format("%02x", new Object[] { Byte.valueOf(usageCount) });
							for (slot = 0; slot < 8; slot++) {
								if (usageLengths[slot] != 0)
								{
									// Usage entries pack the slot and the length into one byte as
									// slot<<2 | length; slot 3 with length 2 gives 0x0e.
									formatter.format("%02x", new Object[] { Byte.valueOf((byte)((slot << 2) | usageLengths[slot])) });
									formatter.flush();
									usageBuilder.append(usageFormatters[slot].toString());
									usageFormatters[slot].close();
								}
							}
							formatter.close();
						}
					}
				}
			}
			if (dayStarted != 0)
			{
				builder.append("}");
				builder.append(usageBuilder.append("}"));
				usageBuilder = new StringBuilder();
			}
		}
		// After pruning, any finished or foreground records still in the list, such as those left
		// after 100 passes, are folded into the tables without being written to the trace.
		pruneOldEntries();
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			TrafficRecord record = (TrafficRecord)this.entries.get(i);
			if ((record.foreground) || (record.toCalendar(recordCalendar).getTimeInMillis() < todayStart)) {
				accumulateEntry(i,startDay);
			}
		}
		// The footer closes the trace block with the run time in milliseconds, the record count at
		// the start and the count left now. When no hour had data, nothing at all is written.
		if (headerWritten != 0)
		{
			int durationMillis = (int)((System.nanoTime() - startNanos) / 1E06);
			builder.append("dl{" + durationMillis + "}");
			builder.append("M{" + initialEntryCount + "}");
			builder.append("N{" + this.entries.size() + "}}");
		}
	}

	public final int getUid()
	{
		return this.uid;
	}

	/**
	 * Report row limited to today: the live records whose day key equals today's, plus today's
	 * entries from both day tables.
	 */
	public final TrafficRow getDayReport(int startDay, Context context)
	{
		AppEntry appEntry = resolveAppIdentity(context);
		GregorianCalendar recordCalendar = new GregorianCalendar();
		new TrafficRow(this.uid,this.flagged, appEntry);
		TrafficRow report = new TrafficRow(this.uid,this.flagged, appEntry, createPeriods(startDay));
		int todayKey = dayKey(new GregorianCalendar());
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext())
		{
			TrafficRecord record = (TrafficRecord)iterator.next();
			if (todayKey == dayKey(record.toCalendar(recordCalendar))) {
				report.addRecord(record);
			}
		}
		Integer key = Integer.valueOf(todayKey);
		if (this.dailyTotalsFlagged.containsKey(key)) {
			report.addTraffic((TrafficTotals2)this.dailyTotalsFlagged.get(key));
		}
		if (this.dailyTotals.containsKey(key)) {
			report.addTraffic((TrafficTotals2)this.dailyTotals.get(key));
		}
		return report;
	}

	/**
	 * Reduces one day to two sums. Both day tables add their mobile rx and tx into rxBytes and
	 * their wifi rx and tx into txBytes, and live records matched by day of month follow the same
	 * split by their mobile flag.
	 */
	public final AppTrafficEntry getSummaryForDay(Calendar dayCal)
	{
		AppTrafficEntry dayEntry = new AppTrafficEntry();
		Integer dayKey = dayKey(dayCal);
		if (this.dailyTotalsFlagged.containsKey(dayKey))
		{
			TrafficTotals2 dayTotal = (TrafficTotals2) this.dailyTotalsFlagged.get(dayKey);
			dayEntry.rxBytes += dayTotal.mobileRx + dayTotal.mobileTx;
			dayEntry.txBytes += dayTotal.wifiRx + dayTotal.wifiTx;
		}
		if (this.dailyTotals.containsKey(dayKey))
		{
			TrafficTotals2 dayTotal = (TrafficTotals2) this.dailyTotals.get(dayKey);
			dayEntry.rxBytes += dayTotal.mobileRx + dayTotal.mobileTx;
			dayEntry.txBytes += dayTotal.wifiRx + dayTotal.wifiTx;
		}
		Calendar recordCal = new GregorianCalendar();
		for (int i = this.entries.size() - 1; i >= 0; i--)
		{
			TrafficRecord record = (TrafficRecord) this.entries.get(i);
			recordCal.setTimeInMillis(record.startMillis);
			boolean sameDay;
			if (recordCal.get(Calendar.DAY_OF_MONTH) == dayCal.get(Calendar.DAY_OF_MONTH)) {
				sameDay = true;
			} else {
				sameDay = false;
			}
			if ((sameDay) && (record.mobile))
			{
				dayEntry.rxBytes += record.rxBytes + record.txBytes;
			}
			else if (sameDay)
			{
				dayEntry.txBytes += record.rxBytes + record.txBytes;
			}
		}
		return dayEntry;
	}

	public final String getDescription()
	{
		return this.packageName + "." + this.appName + " (" + this.uid + ")";
	}

	/**
	 * Only the flagged day table is read. When today's entry exists, the stored object itself is
	 * returned, so changes made by the caller reach the table.
	 */
	public final TrafficTotals2 getTodayTotals()
	{
		TrafficTotals2 DailyTrafficTotals = null;
		int currentDayKey = dayKey(new GregorianCalendar());
		if (this.dailyTotalsFlagged.containsKey(currentDayKey)) {
			DailyTrafficTotals = (TrafficTotals2) dailyTotalsFlagged.get(currentDayKey);
		}
		return DailyTrafficTotals != null ? DailyTrafficTotals : new TrafficTotals2();
	}

	/**
	 * Sums the records not yet marked by markAllCleaned: mobile records go into the packet fields
	 * and the others into the byte fields. Calling markAllCleaned afterwards makes the next call
	 * count only records added since then.
	 */
	public final TrafficCounters2 getUnreportedTotals()
	{
		TrafficCounters2 cleanTotals = new TrafficCounters2();
		Iterator iterator = entries.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			TrafficRecord entry = (TrafficRecord)iterator.next();
			if (!entry.initialized)
				if (entry.mobile)
				{
					cleanTotals.packetsIn += entry.getRxBytes();
					cleanTotals.packetsOut += entry.getTxBytes();
				} else
				{
					cleanTotals.bytesIn += entry.getRxBytes();
					cleanTotals.bytesOut += entry.getTxBytes();
				}
		} while (true);
		return cleanTotals;
	}

	public final void markAllCleaned()
	{
		Iterator iterator = entries.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			TrafficRecord entry = (TrafficRecord)iterator.next();
			entry.initialized = true;
		} while (true);
	}

	@Override
	public final String toString()
	{
		String s = "";
		TrafficRecord entry;
		for (Iterator iterator = entries.iterator(); iterator.hasNext(); s = s + "\n")
		{
			entry = (TrafficRecord)iterator.next();
			if (entry.mobile)
				s = s + "   Mobile Traffic --";
			else
				s = s + "   Wifi Traffic --";
			s = s + "   StartTime: " + new Date(entry.startMillis);
			s = s + "   StopTime: " + new Date(entry.endMillis);
			s = s + "   RxBytes: " + entry.rxBytes;
			s = s + "   TxBytes: " + entry.txBytes;
			s = s + "   isCleaned: " + entry.foreground;
			s = s + "   rxBytesUncleansed: " + entry.rxEnd;
			s = s + "   txBytesUncleansed: " + entry.txEnd;
		}
		return s;
	}
}
