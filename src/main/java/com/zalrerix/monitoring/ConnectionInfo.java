/*
 * Holds a snapshot of connection state in package-private fields that classes in this package
 * write directly. Outside code reads only a subset of them through final getters.
 */
package com.zalrerix.monitoring;

import com.tm.database.CellInfo;

/**
 * Convenience class to collect the current state information in one class.
 */
public final class ConnectionInfo {
    int quality;
    String networkName;
    long totalBytes;

    String operatorCode;

    int signal;
    long startTime;
    int radioTech;
    int voiceState;
    int dataState;
    int roamingState;
    int simState;

	int cellLevel;
	String ipAddress;

    int sampleCount;

    /**
     * Created eagerly, so getDetails returns a CellInfo object unless package code replaces this
     * field.
     */
    CellInfo details = new CellInfo();

    int networkType;

    int accuracy;
    String provider;
    int setupTime;
    int errorCode;
    int connState;
    int connectionType;
    long testStart;
    long testEnd;
    String testTarget;

    public final long getStartTime() {
        return startTime;
    }

    public final CellInfo getDetails() {
        return details;
    }

	public final int getSignal() {
		return signal;
	}

	public final int getQuality() {
		return quality;
	}

	public final String getNetworkName() {
		return networkName;
	}

	public final int getNetworkType() {
		return networkType;
	}

    public final long getTotalBytes() {
        return totalBytes;
    }
}
