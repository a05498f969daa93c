/*
 * Receives each converted reading: a dBm level, with 99 mapped to 0, and the network-type name.
 */
package com.tm.signal;

public interface SignalLevelCallback {
	void onLevel(int signalLevel, String networkName);
}
