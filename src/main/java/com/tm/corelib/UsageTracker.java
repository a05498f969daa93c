/*
 * Lazily created singleton that gives the share of network traces since the last-30-days start
 * that did not fail, as a percentage passed through RegionConfig.keepDouble; the raw value is null
 * when the apps-mobile flag is off, no engine exists or no traces were counted.
 */
package com.tm.corelib;

import android.content.Context;

import com.tm.config.RegionConfig;
import com.tm.database.TimeUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.network.NetworkProvider;
import com.tm.records.FeatureFlags;

public final class UsageTracker {
	
	private boolean enabled = FeatureFlags.isAppsMobile();
	static UsageTracker instance;
	Context ctx;

	private UsageTracker() {}
	
	public static UsageTracker getInstance() {
		if(instance == null) {
			instance = new UsageTracker();
			instance.ctx = CoreMediator.getContext();
		}
		return instance;
	}
	
	public final Double getUsagePercent() {
		NetworkMonitor engine = CoreMediator.getEngine();
		Double percent = null;
		if(enabled && engine != null) {
			long start = TimeUtils.getStartOfLast30Days(NetworkProvider.getCollector());
			int withData = NetworkMonitor.countTracesSince(start),
				withoutData = NetworkMonitor.countFailedTracesSince(start);
			if(withData > 0) {
				// For example 40 traces with 10 failed give (40 - 10) * 100 / 40 = 75.0.
				percent = (double)((withData - withoutData) * 100) / withData;
			}
		}
		RegionConfig.getInstance();
		return RegionConfig.keepDouble(percent); 
	}
}
