/*
 * Holds mobile and Wi-Fi byte counters that use -1 to mean "not set". reset restores that marker,
 * and the two getters report an unset count as 0.
 */
package com.tm.device;

public final class TrafficCounters {
	public long wifiStart;
	public long mobileBytes;
	public long wifiBytes;
	public long mobileStart;

	public TrafficCounters() {
		reset();
	}

	public final void reset() {
		mobileStart = -1;
		wifiStart = -1;
		mobileBytes = -1;
		wifiBytes = -1;
	}

	public final long getMobileBytes() {
		return (mobileBytes >= 0 ? mobileBytes : 0);
	}

	public final long getWifiBytes() {
		return (wifiBytes >= 0 ? wifiBytes : 0);
	}
}
