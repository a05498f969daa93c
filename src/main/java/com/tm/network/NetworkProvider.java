package com.tm.network;

import com.tm.database.SystemClock2;

/**
 * Shared access to the clock, the traffic counters and the telephony state.
 * NetworkProviderBuilder.build sets the traffic and telephony providers; until then they are null.
 */
public final class NetworkProvider {

	private static final SystemClock2 collector = new SystemClock2();

	static TrafficProvider traffic;

	static TelephonyProvider telephony;

	private NetworkProvider() {
	}

	/**
	 * @return the clock: wall-clock start time, elapsed end time
	 */
	public static SystemClock2 getCollector() {
		return collector;
	}

	public static TrafficProvider getTraffic() {
		return traffic;
	}

	public static TelephonyProvider getTelephony() {
		return telephony;
	}
}
