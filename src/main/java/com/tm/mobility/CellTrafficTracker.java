package com.tm.mobility;

import android.net.TrafficStats;
import android.net.wifi.WifiInfo;

import com.tm.database.CellInfo;
import com.tm.database.StatsDao;
import com.tm.database.TaskCallback;
import com.tm.database.TimeSpan;
import com.tm.network.NetworkProvider;
import com.tm.network.TelephonyProvider;
import com.tm.network.TrafficProvider;
import com.tm.network.WifiProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.traffic.TrafficTotals;
import com.zalrerix.monitoring.CoreMediator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Splits the traffic by location state: 0 elsewhere, 1 home, 2 work, 3 roaming. Home and work
 * are Wi-Fi networks; the cells served while connected to them are learned, so the state is known
 * on mobile data too. Each state has its own per-day store, saved under the state as type.
 * As in the day totals of TrafficHistory2 (TotalTraffic rxmobile, txmobile, rxwifi, txwifi),
 * rxBytes/txBytes hold mobile bytes and rxPackets/txPackets Wi-Fi bytes, so TrafficStatsUtil
 * takes the roaming bytes of state 3 out of the mobile total.
 */
public final class CellTrafficTracker implements TaskCallback {

	private final TimeSpan clock = NetworkProvider.getCollector();

	final DailyUsageStats[] stats = { new DailyUsageStats(), new DailyUsageStats(), new DailyUsageStats(),
			new DailyUsageStats() };

	private int state = 0;

	private String homeBssid, homeName, workBssid, workName;
	private final Set homeCells = new HashSet();
	private final Set workCells = new HashSet();

	private final CellInfo cellInfo = new CellInfo();

	/**
	 * Counters at the last updateDay; -1 until the first reading.
	 */
	private long lastWifiRx = -1, lastWifiTx, lastMobileRx, lastMobileTx;

	/**
	 * Reads home and work with their cells from the preferences.
	 */
	public CellTrafficTracker() {
		homeBssid = PrefStore.getString2("loc.home.bssid", null);
		homeName = PrefStore.getString2("loc.home.ssid", null);
		workBssid = PrefStore.getString2("loc.work.bssid", null);
		workName = PrefStore.getString2("loc.work.ssid", null);
		readCells(PrefStore.getString2("loc.home.cells", ""), homeCells);
		readCells(PrefStore.getString2("loc.work.cells", ""), workCells);
	}

	private static void readCells(String text, Set cells) {
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				cells.add(Integer.valueOf(parts[i]));
			}
		}
	}

	private static String writeCells(Set cells) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = cells.iterator(); i.hasNext();) {
			sb.append(i.next()).append(",");
		}
		return sb.toString();
	}

	/**
	 * Loads the saved days of each state.
	 */
	public final synchronized void loadFromDatabase(StatsDao db) {
		for (int i = 0; i < stats.length; i++) {
			db.loadTotalTraffic(stats[i].dailyStats, i);
		}
	}

	/**
	 * Books the traffic since the last call to today in the current state, then works out the state
	 * anew: connected to the home or work network means home or work (and the serving cell is
	 * learned), else roaming gives state 3, a learned cell gives its location, anything else is
	 * elsewhere.
	 */
	public final synchronized void updateDay() {
		try {
			TrafficProvider traffic = NetworkProvider.getTraffic();
			long mobileRx = traffic.getMobileRxBytes();
			long mobileTx = traffic.getMobileTxBytes();
			long wifiRx = TrafficStats.getTotalRxBytes() - mobileRx;
			long wifiTx = TrafficStats.getTotalTxBytes() - mobileTx;
			if (lastWifiRx >= 0) {
				TrafficTotals delta = new TrafficTotals();
				delta.rxBytes = mobileRx - lastMobileRx;
				delta.txBytes = mobileTx - lastMobileTx;
				delta.rxPackets = wifiRx - lastWifiRx;
				delta.txPackets = wifiTx - lastWifiTx;
				// Counters that went back (reboot) only set a new baseline.
				if (delta.rxBytes >= 0 && delta.txBytes >= 0 && delta.rxPackets >= 0 && delta.txPackets >= 0) {
					stats[state].addToDay(clock.getStartTime(), delta);
				}
			}
			lastWifiRx = wifiRx;
			lastWifiTx = wifiTx;
			lastMobileRx = mobileRx;
			lastMobileTx = mobileTx;

			TelephonyProvider telephony = NetworkProvider.getTelephony();
			cellInfo.update(telephony != null ? telephony.getCellLocation() : null);
			Integer cell = null;
			if (cellInfo.type == cellInfo.typeGsm && cellInfo.cid > 0) {
				cell = cellInfo.cid;
			} else if (cellInfo.type == cellInfo.typeCdma && cellInfo.baseStationId > 0) {
				cell = cellInfo.baseStationId;
			}

			WifiProvider wifi = CoreMediator.getWifiHelper();
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			String bssid = info != null ? info.getBSSID() : null;

			if (bssid != null && bssid.equals(homeBssid)) {
				state = 1;
				learnCell(cell, homeCells);
			} else if (bssid != null && bssid.equals(workBssid)) {
				state = 2;
				learnCell(cell, workCells);
			} else if (CoreMediator.isRoaming()) {
				state = 3;
			} else if (homeCells.contains(cell)) {
				state = 1;
			} else if (workCells.contains(cell)) {
				state = 2;
			} else {
				state = 0;
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	private void learnCell(Integer cell, Set cells) {
		if (cell != null && cells.add(cell)) {
			commit();
		}
	}

	/**
	 * Writes home and work with their cells to the preferences.
	 */
	public final synchronized void commit() {
		PrefsEditor ed = new PrefsEditor();
		ed.putString("loc.home.bssid", homeBssid);
		ed.putString("loc.home.ssid", homeName);
		ed.putString("loc.work.bssid", workBssid);
		ed.putString("loc.work.ssid", workName);
		ed.putString("loc.home.cells", writeCells(homeCells));
		ed.putString("loc.work.cells", writeCells(workCells));
		ed.commit();
	}

	public final int getState() {
		return state;
	}

	public final synchronized void setHome(String bssid, String ssid) {
		homeBssid = bssid;
		homeName = ssid;
	}

	public final synchronized void setWork(String bssid, String ssid) {
		workBssid = bssid;
		workName = ssid;
	}

	public final boolean hasHome() {
		return homeBssid != null;
	}

	public final boolean hasWork() {
		return workBssid != null;
	}

	public final String getHomeName() {
		return homeName;
	}

	public final String getWorkName() {
		return workName;
	}

	public final int getHomeCellCount() {
		return homeCells.size();
	}

	public final int getWorkCellCount() {
		return workCells.size();
	}

	/**
	 * Forgets the home network, its cells and its traffic.
	 */
	public final synchronized void clearHome() {
		homeBssid = null;
		homeName = null;
		homeCells.clear();
		stats[1].dailyStats.clear();
		commit();
	}

	/**
	 * Forgets the work network, its cells and its traffic.
	 */
	public final synchronized void clearWork() {
		workBssid = null;
		workName = null;
		workCells.clear();
		stats[2].dailyStats.clear();
		commit();
	}

	/**
	 * Forgets the learned home cells; they are learned again while on the home network.
	 */
	public final synchronized void clearHomeCells() {
		homeCells.clear();
		commit();
	}

	/**
	 * Forgets the learned work cells; they are learned again while on the work network.
	 */
	public final synchronized void clearWorkCells() {
		workCells.clear();
		commit();
	}

	/**
	 * Month from startDay, for a state.
	 */
	public final synchronized TrafficTotals getBucket(int startDay, int loc) {
		return stats[loc].sumForPeriod(startDay);
	}

	public final synchronized TrafficTotals getTodayBucket(int loc) {
		return stats[loc].getForDate(clock);
	}

	/**
	 * Week from startDay, for a state.
	 */
	public final synchronized TrafficTotals getPeriodBucket(int startDay, int loc) {
		return stats[loc].sumForWeek(startDay);
	}

	/**
	 * The buckets below are those of state 3 (roaming).
	 */
	public final synchronized TrafficTotals getLastMonthBucket(int startDay) {
		return stats[3].sumForMonth(startDay);
	}

	public final synchronized TrafficTotals getLastWeekBucket(int startDay) {
		return stats[3].sumForCustom(startDay);
	}

	public final synchronized TrafficTotals getBucketAt(int startDay, int days) {
		return stats[3].sumForRange(startDay, days);
	}

	public final synchronized TrafficTotals getPreviousBucket() {
		return stats[3].getForPreviousDay(clock);
	}

	/**
	 * Last 30 days.
	 */
	public final synchronized TrafficTotals getCurrentBucket() {
		return stats[3].sumForTime(clock);
	}

	/**
	 * Mobile, Wi-Fi and total series of all states for the period type (see
	 * DailyUsageStats.buildSeries).
	 */
	public final Vector getTrafficSummary(int period) {
		return buildSummary(period, 0);
	}

	/**
	 * Mobile, Wi-Fi and total series of state 3 (roaming).
	 */
	public final Vector getOfflineSummary(int period) {
		return buildSummary(period, 3);
	}

	/**
	 * Adds up the series of the states from first to 3, row by row. A state without days gives no
	 * series and is skipped.
	 */
	private synchronized Vector buildSummary(int period, int first) {
		Vector result = new Vector(3);
		for (int s = 0; s < 3; s++) {
			long[][] sum = null;
			for (int i = first; i < stats.length; i++) {
				long[][] series = s == 0 ? stats[i].getFirstPairSeries(period)
						: s == 1 ? stats[i].getSecondPairSeries(period) : stats[i].getTotalSeries(period);
				if (sum == null) {
					sum = series;
				} else if (series != null) {
					for (int row = 0; row < sum.length && row < series.length; row++) {
						sum[row][1] += series[row][1];
					}
				}
			}
			result.add(sum);
		}
		return result;
	}

	/**
	 * Prunes each store and takes the copy onResult saves.
	 */
	@Override
	public final synchronized boolean isReady() {
		for (int i = 0; i < stats.length; i++) {
			stats[i].pruneOldEntries(clock);
		}
		return true;
	}

	@Override
	public final synchronized void onResult(StatsDao db) {
		for (int i = 0; i < stats.length; i++) {
			stats[i].flushTo(db, i);
		}
	}

	/**
	 * Drops the copies taken by isReady.
	 */
	@Override
	public final synchronized void reset() {
		for (int i = 0; i < stats.length; i++) {
			stats[i].clearChangedStats();
		}
	}
}
