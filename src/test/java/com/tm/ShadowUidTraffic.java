package com.tm;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The platform's per-app traffic counters, which Robolectric lacks: the bytes a test puts in for a
 * uid as {received, sent}; -1 for any other uid, as the platform answers for an unknown one.
 */
@Implements(TrafficStats.class)
public class ShadowUidTraffic extends ShadowTrafficStats {

	public static final Map<Integer, long[]> bytes = new HashMap<Integer, long[]>();

	@Implementation
	protected static long getUidRxBytes(int uid) {
		return bytes.containsKey(uid) ? bytes.get(uid)[0] : -1;
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return bytes.containsKey(uid) ? bytes.get(uid)[1] : -1;
	}
}
