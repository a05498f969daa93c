/*
 * Collects per-uid traffic snapshots into four parallel lists: uids, importances, rx bytes and tx
 * bytes, where index i of each list describes the same uid. collectProcesses appends only
 * processes with nonzero traffic. It then appends the first two system uids from NetworkUtils when
 * they had traffic and are not already listed. Importance and screen state are held apart, through
 * their own getters and setters. collectProcesses never clears the lists, so each call appends
 * further entries.
 */
package com.tm.background;

import android.app.ActivityManager.RunningAppProcessInfo;

import com.tm.database.CellInfo;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProcessState {
	boolean hasData;
	long startTime;
	long endTime;
	long elapsed;
	long lastUpdate;
	CellInfo stats;
	boolean ready;
	int count;
	String name;
	List uids;
	List importances;
	List rxValues;
	List txValues;
	CharSequence label;

	private int importance;
	private Boolean screenOn;

	public ProcessState() {
		ready = false;
		count = 0;
		name = "";
		stats = null;
		uids = new ArrayList(5);
		importances = new ArrayList(5);
		rxValues = new ArrayList(5);
		txValues = new ArrayList(5);
		importance = -2;
		stats = new CellInfo();
	}
	public final int getImportance() {
		return importance;
	}
	public final void setImportance(int i) {
		importance = i;
	}
	public final void setScreenOn(Boolean b) {
		screenOn = b;
	}

	public final void collectProcesses(List list) {
		if (list != null) {
			// One timestamp is shared by every traffic lookup in this pass, so all entries
			// describe the same moment.
			long now = System.currentTimeMillis();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				RunningAppProcessInfo processInfo = (RunningAppProcessInfo) iterator
						.next();
				int uid = processInfo.uid;
				Long rx = TrafficStatsUtil.getRxBytes(uid, now);
				Long tx = TrafficStatsUtil.getTxBytes(uid, now);

				if (rx > 0 || tx > 0) {
					uids.add(uid);
					importances.add(processInfo.importance);
					rxValues.add(rx);
					txValues.add(tx);
				}
			}

			// System uids that had traffic but no running process entry
			int[] systemuids = NetworkUtils.getSystemUids();
			// Only the first two entries of the returned array are read; a shorter array would
			// throw here.
			for (int i = 0; i < 2; i++) {
				int systemuid = systemuids[i];
				Long rx2 = TrafficStatsUtil.getRxBytes(systemuid, now);
				Long tx2 = TrafficStatsUtil.getTxBytes(systemuid, now);

				// The contains check stops a system uid that already came from the process list
				// from being recorded twice. The int is boxed to Integer, so contains compares by
				// value.
				if ((rx2 > 0l || tx2 > 0l) && !uids.contains(systemuid)) {
					uids.add(systemuid);
					// Importance -1 marks entries taken from the system uid list, which have no
					// process record to read an importance from.
					importances.add(-1);
					rxValues.add(rx2);
					txValues.add(tx2);
				}
			}

		}
	}

	public final Boolean getScreenOn() {
		return screenOn;
	}
}
