package com.zalrerix.monitoring;

import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.tm.network.NetworkProvider;
import com.tm.database.CodecUtils;
import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.prefs.local.PrefStore;
import com.tm.config.RegionConfig;
import com.tm.mobility.CellTrafficTracker;
import com.tm.traffic.TrafficHistory2;
import com.tm.traffic.TrafficTotals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Static helpers for per-uid byte counts and for traffic, voice and SMS statistics by period. All
 * state is static and shared by every caller. On API level 18, byte counts come from channels held
 * open on /proc/uid_stat/.
 */
public final class TrafficStatsUtil {

	/**
	 * Open file channels keyed by uid. openUidChannels replaces both arrays, and closeUidChannels
	 * sets them to null.
	 */
	private static SparseArray txChannels;
	private static SparseArray rxChannels;
	/**
	 * Key of the last snapshot load. A call with the same key reuses the snapshot instead of
	 * rereading every file.
	 */
	private static long rxSnapshotKey = 0;
	private static long txSnapshotKey = 0;
	private static SparseArray rxSnapshot;
	private static SparseArray txSnapshot;

	/**
	 * Maps a period id to the matching usage period.
	 * 
	 * @param period
	 *            the period id
	 * @return the usage period
	 */
	public static com.tm.traffic.UsagePeriod mapPeriod(final int period) {
		com.tm.traffic.UsagePeriod result;
		// Ids map as 0 month, 1 week, 2 today, 3 custom, 5 last month, 6 last week, 7 yesterday
		// and 9 last 30 days. Ids 4, 8 and any unknown id fall back to the current month.
		switch (period) {
		case 9:
			result = com.tm.traffic.UsagePeriod.PAST30DAYS;
			break;
		case 3:
			result = com.tm.traffic.UsagePeriod.CURRENTCUSTOMER;
			break;
		case 5:
			result = com.tm.traffic.UsagePeriod.LASTMONTH;
			break;
		case 7:
			result = com.tm.traffic.UsagePeriod.YESTERDAY;
			break;
		case 6:
			result = com.tm.traffic.UsagePeriod.LASTWEEK;
			break;
		case 1:
			result = com.tm.traffic.UsagePeriod.CURRENTWEEK;
			break;
		case 2:
			result = com.tm.traffic.UsagePeriod.TODAY;
			break;
		case 0:
		default:
			result = com.tm.traffic.UsagePeriod.CURRENTMONTH;
			break;
		}
		return result;
	}

	/**
	 * On API level 18 the values are read from /proc/uid_stat/.
	 * 
	 * @param uid
	 *            the application uid
	 * @param key
	 *            cache key to decide whether value can be reused
	 * @return the number of received bytes
	 */
	public static Long getRxBytes(final int uid, final long key) {
		final Long result;
		// Only API level 18 reads the proc files. Every other level asks TrafficStats directly and
		// ignores the key.
		if (Build.VERSION.SDK_INT == 18) {
			// A new key reloads all uids in one pass, so later lookups with that key cost no file
			// reads.
			if (rxSnapshotKey != key) {
				// Reset snapshot
				rxSnapshot = loadRxValues();
				rxSnapshotKey = key;
			} else if (rxSnapshot == null) {
				// With an unchanged key and no snapshot yet, for example key 0 on the first call,
				// nothing is loaded and -1 is returned.
				rxSnapshotKey = key;
			}
			// -1 means unknown: there is no snapshot, or the uid had no readable tcp_rcv value.
			result = rxSnapshot != null ? (Long) rxSnapshot.get(uid,
					-1L) : -1L;
		} else {
			result = TrafficStats.getUidRxBytes(uid);
		}
		return result;
	}

	/**
	 * Opens the tcp_rcv and tcp_snd files of every uid under /proc/uid_stat/
	 * and replaces the previously opened channels.
	 */
	public static void openUidChannels() {
		// New channels are collected in locals, so the previous set stays in the fields until the
		// swap below.
		SparseArray rxChannels = null;
		SparseArray txChannels = null;

		final File uidStatDirectory = new File("/proc/uid_stat/");
		// list() returns null when the directory is absent or unreadable. Both fields then end up
		// null.
		final String[] uids = uidStatDirectory.list();
		if (uids != null) {
			rxChannels = new SparseArray(uids.length);
			txChannels = new SparseArray(uids.length);
			for (int i = 0; i < uids.length; i++) {
				File tcpRcv, tcpSnd;
				FileInputStream tcpRcvStream, tcpSndStream;

				try {
					// A non-numeric name or a missing file is logged and skipped. An rx channel
					// opened before a tx failure stays in the rx array.
					tcpRcv = new File(new File("/proc/uid_stat/" + uids[i]),
							"tcp_rcv");
					tcpRcvStream = new FileInputStream(tcpRcv);
					rxChannels.append(Integer.parseInt(uids[i]),
							tcpRcvStream.getChannel());

					tcpSnd = new File(new File("/proc/uid_stat/" + uids[i]),
							"tcp_snd");
					tcpSndStream = new FileInputStream(tcpSnd);
					txChannels.append(Integer.parseInt(uids[i]),
							tcpSndStream.getChannel());
				} catch (final Exception e) {
					CoreMediator.logError(e);
				}
			}
		}
		// Old channels are closed only after the new ones are open, then the new arrays are
		// published.
		closeUidChannels();
		TrafficStatsUtil.rxChannels = rxChannels;
		TrafficStatsUtil.txChannels = txChannels;
	}

	/**
	 * On API level 18 the values are read from /proc/uid_stat/.
	 * 
	 * @param uid
	 *            the application uid
	 * @param key
	 *            cache key to decide whether value can be reused
	 * @return the number of transmitted bytes
	 */
	public static Long getTxBytes(final int uid, final long key) {
		final Long result;
		if (Build.VERSION.SDK_INT == 18) {
			if (txSnapshotKey != key) {
				// Reset snapshot
				txSnapshot = loadTxValues();
				txSnapshotKey = key;
			}else if (txSnapshot == null) {
				txSnapshotKey = key;
			}
			result = txSnapshot != null ? (Long) txSnapshot.get(uid,
					-1L) : -1L;
		} else {
			result = TrafficStats.getUidTxBytes(uid);
		}
		return result;
	}

	/**
	 * Closes any still open channels from the previous call to
	 * {@link #openUidChannels()}. Calling this function allows to reclaim
	 * resources used by the channels.
	 */
	public static void closeUidChannels() {
		// Prevent any further access to the channel arrays while closing
		final SparseArray tmpChannel = TrafficStatsUtil.rxChannels;
		TrafficStatsUtil.rxChannels = null;
		if (tmpChannel != null) {
			for (int i = 0; i < tmpChannel.size(); i++) {
				// A failed close is logged, and the loop goes on with the next uid.
				try {
					final FileChannel fileChannel = (FileChannel) tmpChannel
							.valueAt(i);
					if (fileChannel != null)
						fileChannel.close();
				} catch (final Exception e) {
					CoreMediator.logError(e);
				}
			}
		}
		// Prevent any further access to the channel arrays while closing
		final SparseArray tmpChannel2 = TrafficStatsUtil.txChannels;
		TrafficStatsUtil.txChannels = null;
		if (tmpChannel2 != null) {
			for (int i = 0; i < tmpChannel2.size(); i++) {
				final FileChannel fileChannel = (FileChannel) tmpChannel2
						.valueAt(i);
				if (fileChannel != null)
					try {
						fileChannel.close();
					} catch (final Exception e) {
						CoreMediator.logError(e);
					}
			}
		}
	}

	/**
	 * 
	 * @param period
	 *            the id of the time span to show
	 * @return the voice statistics of the period, or null if no statistics
	 *         are available
	 */
	public static int[] getVoiceStats(final int period,
			final boolean outgoingOnly) {
		final TimeSpan collectorRange = NetworkProvider.getCollector();
		final long from;
		final long to;
		// Period ids match mapPeriod, and the default behaves like today (2). Start days come from
		// the voice-specific preferences and default to 1.
		switch (period) {
		case 0:
			final int startDay = PrefStore.getInt2(
					"PREF_STARTDAY_MONTH_VOICE", 1);
			from = TimeUtils.getMonthStart(collectorRange, startDay);
			to = TimeUtils.addDays(from, TimeUtils.getPeriodLength(
					collectorRange, startDay));
			break;
		case 2:
			from = CodecUtils.startOfDay(collectorRange.getStartTime());
			to = TimeUtils.addDays(from, 1);
			break;
		case 5:
			final int previousStartDay = PrefStore.getInt2(
					"PREF_STARTDAY_MONTH_VOICE", 1);
			from = TimeUtils.getPreviousMonthStart(collectorRange,
					previousStartDay);
			to = TimeUtils.addDays(from, TimeUtils.getPeriodLastDayKey(
					collectorRange, previousStartDay));
			break;
		case 9:
			from = TimeUtils.getStartOfLast30Days(
					collectorRange);
			to = TimeUtils.addDays(from, 30);
			break;
		case 1:
			// The stored week start day is shifted by one before use, while the month start day is
			// used as stored.
			final int startDay2 = 1 + PrefStore.getInt2(
					"PREF_STARTDAY_WEEK_VOICE", 1);
			from = TimeUtils.getWeekStart(collectorRange, startDay2);
			to = TimeUtils.addDays(from,
					TimeUtils.getWeekdayIndex(collectorRange, startDay2));
			break;
		case 6:
			final int startDay3 = 1 + PrefStore.getInt2(
					"PREF_STARTDAY_WEEK_VOICE", 1);
			from = TimeUtils.getPreviousWeekStart(
					collectorRange, startDay3);
			to = TimeUtils.addDays(from, 7);
			break;
		case 3:
			final long[] fromTo = TimeUtils.getPeriodBounds(
					collectorRange,
					PrefStore.getInt2("PREF_STARTDAY_CUSTOM_VOICE", 1),
					PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_VOICE", 1));
			from = fromTo[0];
			to = fromTo[1];
			break;
		case 7:
			from = TimeUtils.getYesterdayStart(collectorRange);
			to = TimeUtils.addDays(from, 1);
			break;
		default:
			from = CodecUtils.startOfDay(collectorRange.getStartTime());
			to = TimeUtils.addDays(from, 1);
			break;
		}
		// ms only decides whether statistics are available at all. The counts come from static
		// queries on the range.
		MonitoringStats ms = MonitoringStats.getCurrent();
		if (outgoingOnly)
			return ms != null ? MonitoringStats.queryDataCounts(from, to) : null;
		return ms != null ? MonitoringStats.queryCallCounts(from, to) : null;
	}

	/**
	 * 
	 * @param period
	 *            the id of the time span to show
	 * @return the SMS statistics of the period, or null if no statistics are
	 *         available
	 */
	public static int[] getSmsStats(final int period,
			final boolean outgoingOnly) {
		final TimeSpan collectorRange = NetworkProvider.getCollector();
		final long from;
		final long to;
		switch (period) {
		case 0:
			final int startDay = PrefStore.getInt2(
					"PREF_STARTDAY_MONTH_SMS", 1);
			from = TimeUtils.getMonthStart(collectorRange, startDay);
			to = TimeUtils.addDays(from, TimeUtils.getPeriodLength(
					collectorRange, startDay));
			break;
		case 2:
			from = CodecUtils.startOfDay(collectorRange.getStartTime());
			to = TimeUtils.addDays(from, 1);
			break;
		case 5:
			final int previousStartDay = PrefStore.getInt2(
					"PREF_STARTDAY_MONTH_SMS", 1);
			from = TimeUtils.getPreviousMonthStart(collectorRange,
					previousStartDay);
			to = TimeUtils.addDays(from, TimeUtils.getPeriodLastDayKey(
					collectorRange, previousStartDay));
			break;
		case 9:
			from = TimeUtils.getStartOfLast30Days(
					collectorRange);
			to = TimeUtils.addDays(from, 30);
			break;
		case 1:
			final int startDay2 = 1 + PrefStore.getInt2(
					"PREF_STARTDAY_WEEK_SMS", 1);
			from = TimeUtils.getWeekStart(collectorRange, startDay2);
			to = TimeUtils.addDays(from,
					TimeUtils.getWeekdayIndex(collectorRange, startDay2));
			break;
		case 6:
			final int startDay3 = 1 + PrefStore.getInt2(
					"PREF_STARTDAY_WEEK_SMS", 1);
			from = TimeUtils.getPreviousWeekStart(
					collectorRange, startDay3);
			to = TimeUtils.addDays(from, 7);
			break;
		case 3:
			final long[] fromTo = TimeUtils.getPeriodBounds(
					collectorRange,
					PrefStore.getInt2("PREF_STARTDAY_CUSTOM_SMS", 1),
					PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_SMS", 1));
			from = fromTo[0];
			to = fromTo[1];
			break;
		case 7:
			from = TimeUtils.getYesterdayStart(collectorRange);
			to = TimeUtils.addDays(from, 1);
			break;
		default:
			from = CodecUtils.startOfDay(collectorRange.getStartTime());
			to = TimeUtils.addDays(from, 1);
			break;
		}
		MonitoringStats ms = MonitoringStats.getCurrent();
		if (outgoingOnly) {
			// Counts message type 16 through the monitor, direction 0 as outgoing and 1 as
			// incoming.
			if (ms != null) {
				int outgoingIntId = 0;
				int incomingIntId = 1;
				int[] messageTypes = { 16 };
				final int outgoing = CoreMediator.getMonitor().sumCdrStatistics(from, to, messageTypes, outgoingIntId);
				final int incoming = CoreMediator.getMonitor().sumCdrStatistics(from, to, messageTypes, incomingIntId);
				// Returns {outgoing, incoming}, each passed through RegionConfig before use.
				return new int[] { RegionConfig.getInstance().trackInt(outgoing),
						RegionConfig.getInstance().logInt(incoming) };
			}
			return null;
		} else {
		return ms != null ?
				MonitoringStats.querySignalCounts(from, to)
				: null;
		}
	}

	@SuppressWarnings("unchecked")
	/**
	 * Reads the received bytes of every uid from the open channels.
	 * @return A SparseArray containing the received bytes keyed by uid.
	 */
	private static SparseArray loadRxValues() {
		// 20 bytes fit the largest long, 19 digits, plus the trailing line break.
		final ByteBuffer fileData = ByteBuffer.allocateDirect(20);
		final SparseArray rxData = new SparseArray();
		int numBytes;

		// Channels open lazily. An empty set also triggers a reopen, which replaces both the rx
		// and tx arrays.
		if (TrafficStatsUtil.rxChannels == null || TrafficStatsUtil.rxChannels.size() == 0) {
			openUidChannels();
		}
		final SparseArray tmpChannel = TrafficStatsUtil.rxChannels;
		if (tmpChannel != null) {
			for (int i = 0; i < tmpChannel.size(); i++) {
				try {
					FileChannel channel = (FileChannel) tmpChannel.valueAt(i);
					// Rewinding lets the same open channel be reread for fresh values without
					// reopening the file.
					channel.position(0L);
					numBytes = channel.read(fileData);
					// The last byte read is the line break
					final Long receivedBytes =
					Long.parseLong(new String(fileData.array(), 0, numBytes - 1));
					fileData.clear();
					rxData.put(tmpChannel.keyAt(i), receivedBytes);
				} catch (IOException e) {
					CoreMediator.logError(e);
				}
			}
		}
		return rxData;
	}

	/***
	 * 
	 * @param period
	 *            the period
	 * @param asDelta
	 *            passed on to {@link #getTrafficDelta(int, boolean)}
	 * @return the total number of packets handled in the specified period: rx +
	 *         tx
	 *         and the total number of bytes handled in the specified period: rx +
	 *         tx
	 */
	public static long[] getTrafficTotals(final int period,
			final boolean asDelta) {
		// A null delta yields {0, 0}. For example, rx 10 and tx 5 packets give 15.
		com.tm.traffic.TrafficTotals p = getTrafficDelta(period, asDelta);
		final long pkgs;
		final long bytes;
		if (p != null) {
			pkgs = p.rxPackets + p.txPackets;
			bytes = p.rxBytes + p.txBytes;
		} else {
			pkgs = 0;
			bytes = 0;
		}
		return new long[] { pkgs, bytes };
	}

	/**
	 * Reads the transmitted bytes of every uid from the open channels.
	 * @return A SparseArray containing the transmitted bytes keyed by uid.
	 */
	@SuppressWarnings("unchecked")
	private static SparseArray loadTxValues() {
		// Same layout and limits as loadRxValues, reading tcp_snd instead.
		final ByteBuffer fileData = ByteBuffer.allocateDirect(20);
		final SparseArray txData = new SparseArray();
		int numBytes;
		
		if (TrafficStatsUtil.txChannels == null || TrafficStatsUtil.txChannels.size() == 0) {
			openUidChannels();
		}
		
		final SparseArray tmpChannel = TrafficStatsUtil.txChannels;
		if (tmpChannel != null) {
			for (int i = 0; i < tmpChannel.size(); i++) {
				try {
					FileChannel channel = (FileChannel) tmpChannel.valueAt(i);
					channel.position(0L);
					numBytes = channel.read(fileData);
					// The last byte read is the line break
					final Long sentBytes =
					Long.parseLong(new String(fileData.array(), 0, numBytes - 1));
					fileData.clear();
					txData.put(tmpChannel.keyAt(i), sentBytes);
				} catch (IOException e) {
					CoreMediator.logError(e);
				}
			}
		}
		return txData;
	}

	/**
	 * 
	 * @param period
	 *            the period
	 * @param asDelta
	 *            if true the byte values of the period start are returned,
	 *            else the bytes between the period start and the current
	 *            values
	 * @return the traffic values of the period, or null if no data is
	 *         available
	 */
	public static TrafficTotals getTrafficDelta(
			final int period, final boolean asDelta) {
		final TrafficTotals result = new TrafficTotals();
		CoreMediator mediator = CoreMediator.getInstance();
		if (mediator != null) {
			TrafficHistory2 trafficData = mediator.getRadioData();
			if (trafficData != null) {
				// Day totals are refreshed before any end value is read from the history.
				trafficData.refreshDays();

				CellTrafficTracker helper = mediator.getStatsHelper();

				if (helper != null) {
					final com.tm.traffic.TrafficTotals start;
					final com.tm.traffic.TrafficTotals end;
					// start is a bucket from the helper and end comes from the history. Start days
					// here default to 0, not 1 as in the voice and SMS lookups.
					switch (period) {
					case 0:
						start = helper.getBucket(PrefStore.getInt2(
								"PREF_STARTDAY_MONTH", 0), 3);
						end = trafficData.getMonthToDate();
						break;
					case 2:
						start = helper.getTodayBucket(3);
						end = trafficData.getToday();
						break;
					case 5:
						start = helper.getLastMonthBucket(PrefStore.getInt2(
								"PREF_STARTDAY_MONTH", 0));
						end = trafficData.getCycleToDate();
						break;
					case 9:
						start = helper.getCurrentBucket();
						end = trafficData.getCustomCycle();
						break;
					case 1:
						start = helper.getPeriodBucket(PrefStore.getInt2(
								"PREF_STARTDAY_WEEK", 0) + 1, 3);
						end = trafficData.getWeekToDate();
						break;
					case 6:
						start = helper.getLastWeekBucket(PrefStore.getInt2(
								"PREF_STARTDAY_WEEK", 0) + 1);
						end = trafficData.getLastWeek();
						break;
					case 3:
						start = helper.getBucketAt(
								PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 0),
								PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 0));
						end = trafficData.getCustomPeriod();
						break;
					case 7:
						start = helper.getPreviousBucket();
						end = trafficData.getYesterday();
						break;
					default:
						start = helper.getTodayBucket(3);
						end = trafficData.getToday();
						break;
					}
					// Packet counts always come from end, and only the byte values depend on
					// asDelta. With asDelta false, end tx 500 and start 200 give 300.
					if (asDelta) {
						result.txBytes = start.txBytes;
						result.rxBytes = start.rxBytes;
						result.txPackets = end.txPackets;
						result.rxPackets = end.rxPackets;
					} else {
						result.txBytes = end.txBytes - start.txBytes;
						result.rxBytes = end.rxBytes - start.rxBytes;
						result.txPackets = end.txPackets;
						result.rxPackets = end.rxPackets;
					}
					return result;
				}
			}
		}
		// Returned when the mediator, the radio data or the stats helper is missing.
		return null;
	}

}
