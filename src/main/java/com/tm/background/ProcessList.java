/*
 * Keeps the running app processes whose uid has received or sent bytes above zero. refresh
 * rebuilds the list from a fresh ActivityManager snapshot and reads traffic for every uid at one
 * shared timestamp.
 */
package com.tm.background;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import com.zalrerix.monitoring.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProcessList {
	List processes;//<RunningAppProcessInfo>
	public ProcessList() {
		processes = new ArrayList();
	}

	public final void refresh(ActivityManager activitymanager) {
		// Clearing first means a null manager or a null process list leaves the list empty rather
		// than holding the previous snapshot.
		processes.clear();
		if (activitymanager != null) {
			
			List runningProcesses = activitymanager
					.getRunningAppProcesses();
			if (runningProcesses == null) {
				return;
			}
			long now = System.currentTimeMillis();
			for (Iterator iterator = runningProcesses.iterator(); iterator
					.hasNext();) {
				RunningAppProcessInfo processInfo = (RunningAppProcessInfo) iterator
						.next();
				int i = processInfo.uid;
				long rx = TrafficStatsUtil.getRxBytes(i, now);
				long tx = TrafficStatsUtil.getTxBytes(i, now);

				// A process with zero traffic in both directions is left out, so the list can be
				// empty even when many processes run.
				if (rx > 0 || tx > 0) {
					processes.add(processInfo);
				}
			}

		}
	}
}
