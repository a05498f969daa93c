package com.tm.network;

import android.net.TrafficStats;

/**
 * Byte counters of the mobile interfaces, read from TrafficStats.
 */
public class TrafficProvider {

	/**
	 * @return bytes received over mobile interfaces since boot
	 */
	public long getMobileRxBytes() {
		return TrafficStats.getMobileRxBytes();
	}

	/**
	 * @return bytes sent over mobile interfaces since boot
	 */
	public long getMobileTxBytes() {
		return TrafficStats.getMobileTxBytes();
	}
}
