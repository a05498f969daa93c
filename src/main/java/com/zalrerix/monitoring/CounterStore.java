package com.zalrerix.monitoring;

import com.tm.traffic.AppTrafficEntry;

import java.util.Calendar;

/**
 * Monthly traffic of single apps in kB, mobile (M) and Wi-Fi (W), read from the engine's traffic
 * tracker: the current month so far, or the whole last month.
 */
public final class CounterStore {

	private final boolean currentMonth;

	public CounterStore(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}

	/** {mobile, Wi-Fi} in kB; zeros without an engine or traffic of the package. */
	private long[] sum(String packageName) {
		long[] kb = new long[2];
		NetworkMonitor engine = CoreMediator.getEngine();
		try {
			int uid = CoreMediator.getContext().getPackageManager().getApplicationInfo(packageName, 0).uid;
			Calendar day = Calendar.getInstance();
			if (!currentMonth) {
				day.add(Calendar.MONTH, -1);
				day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
			for (int d = day.get(Calendar.DAY_OF_MONTH); engine != null && d >= 1; d--) {
				day.set(Calendar.DAY_OF_MONTH, d);
				AppTrafficEntry entry = engine.traceStore.getTotalForUid(day, uid);
				kb[0] += entry.rxBytes / 1024;
				kb[1] += entry.txBytes / 1024;
			}
		} catch (Exception e) {
			// no such package, or no traffic traced for it
		}
		return kb;
	}

	public final long getMValue(String packageName) {
		return sum(packageName)[0];
	}

	public final long getWValue(String packageName) {
		return sum(packageName)[1];
	}

	public final int[] getMValues(String[] packageNames) {
		int[] values = new int[packageNames.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = (int) getMValue(packageNames[i]);
		}
		return values;
	}

	public final int[] getWValues(String[] packageNames) {
		int[] values = new int[packageNames.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = (int) getWValue(packageNames[i]);
		}
		return values;
	}
}
