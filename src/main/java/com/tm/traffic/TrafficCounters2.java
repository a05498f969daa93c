package com.tm.traffic;

/**
 * Mutable holder of byte counts for each direction. As TrafficHistory.getUnreportedTotals fills
 * it, packetsIn/packetsOut carry the mobile bytes and bytesIn/bytesOut the other bytes.
 */
public final class TrafficCounters2 {
    public long bytesIn;
    public long bytesOut;
    public long packetsIn;
    public long packetsOut;
}
