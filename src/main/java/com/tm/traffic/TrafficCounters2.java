package com.tm.traffic;

/**
 * Mutable holder of byte and packet counts for each direction.
 */
public final class TrafficCounters2 {
    public long bytesIn;
    public long bytesOut;
    public long packetsIn;
    public long packetsOut;
}
