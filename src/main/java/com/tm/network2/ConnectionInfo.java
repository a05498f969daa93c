/*
 * Mutable record of one socket table entry. ProcNetParser in this package writes the
 * kernel-derived fields (protocol, queues, addresses, ports, state, uid, timestamp) directly
 * through package access, while the process name, package name, icon and both rates are set only
 * through the public setters.
 */
package com.tm.network2;

import android.graphics.drawable.Drawable;

public final class ConnectionInfo {

	String protocol;
	int uid;
	int txQueue;
	int rxQueue;
	/**
	 * Holds 4 bytes for IPv4 or 16 for IPv6, and stays null when the source line was too short to
	 * parse.
	 */
	byte[] localAddress;
	int localPort;
	byte[] remoteAddress;
	int remotePort;
	int state;
	/**
	 * Milliseconds since the epoch at which the line was read.
	 */
	long timestamp;
	String processName;
	String packageName;
	Drawable icon;
	double txRate;
	double rxRate;

	public final String getProtocol() {
		return protocol;
	}

	public final void setRxRate(double rxRate) {
		this.rxRate = rxRate;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final void setProcessName(String processName) {
		this.processName = processName;
	}

	public final int getTxQueue() {
		return txQueue;
	}

	public final void setTxRate(double txRate) {
		this.txRate = txRate;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final int getRxQueue() {
		return rxQueue;
	}

	public final byte[] getLocalAddress() {
		return localAddress;
	}

	public final int getLocalPort() {
		return localPort;
	}

	public final byte[] getRemoteAddress() {
		return remoteAddress;
	}

	public final int getRemotePort() {
		return remotePort;
	}

	public final int getState() {
		return state;
	}

	public final int getUid() {
		return uid;
	}

	public final String getProcessName() {
		return processName;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final double getRxRate() {
		return rxRate;
	}

	public final double getTxRate() {
		return txRate;
	}

	public final long getTimestamp() {
		return timestamp;
	}
}
