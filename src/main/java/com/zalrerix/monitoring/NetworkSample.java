/*
 * Mutable value object that pairs a timestamp and a cell id with received and transmitted packet
 * counts, filled through constructors or setters.
 */
package com.zalrerix.monitoring;

/**
 * A simple data sample entity class
 */
public final class NetworkSample {

	long timestamp;
	int rxPackets;
	int txPackets;

	int cellId;

	public NetworkSample() {
		super();
	}

	/**
	 * Leaves timestamp and cellId at their default of zero.
	 */
	public NetworkSample(final int rxPackets,
			final int txPackets) {
		super();
		this.rxPackets = rxPackets;
		this.txPackets = txPackets;
	}

	/**
	 * Fills every field: RX goes to rxPackets and TX goes to txPackets.
	 */
	public NetworkSample(final long timestamp, final int RX, final int TX,
			final int cellID) {
		super();
		this.timestamp = timestamp;
		this.rxPackets = RX;
		this.txPackets = TX;

		this.cellId = cellID;
	}

	public final void setRxPackets(int rx) {
		this.rxPackets = rx;
	}

	public final int getRxPackets() {
		return rxPackets;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long l) {
		this.timestamp = l;
	}

	public final void setTxPackets(int tX) {
		this.txPackets = tX;
	}

	public final int getTxPackets() {
		return txPackets;
	}

	public final void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public final int getCellId() {
		return cellId;
	}

}
