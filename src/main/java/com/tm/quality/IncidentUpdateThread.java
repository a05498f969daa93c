/*
 * Background thread that may hand the activity's handler to the engine through setRemoteHandler.
 * It does so when neither a usage percentage nor signal ratios exist, or when the last app
 * feedback time is over an hour from now. Nothing happens without an engine.
 */
package com.tm.quality;

import com.tm.corelib.UsageTracker;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.QosThresholds;
import com.tm.prefs.local.PrefStore;

final class IncidentUpdateThread extends Thread {
	final QualityActivity activity;

	IncidentUpdateThread(QualityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		double[] thresholds = null;
		NetworkMonitor e = CoreMediator.getEngine();
		if (e != null) {
			long monitorTs = System.currentTimeMillis();
			long lastTs = PrefStore.getAppFeedbackTs();

			activity.dataStats = UsageTracker.getInstance();

			Double usage = (activity.dataStats != null) ? activity.dataStats.getUsagePercent() : null;

			if (activity.monitor != null) {
				QosThresholds flags = activity.monitor.getFlags();
				if (flags != null) {
					thresholds = flags.getSignalRatios();
				}
			}

			if (usage == null && thresholds == null) {
				e.setRemoteHandler(System.currentTimeMillis(), activity.handler);
			} else if (Math.abs(monitorTs - lastTs) > 3600000) {
				e.setRemoteHandler(System.currentTimeMillis(), activity.handler);
			}
		}
	}
}
