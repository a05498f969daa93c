/*
 * Public packet and byte counters for both directions that start at zero; copyFrom overwrites all
 * four from another instance and addTotals adds them in.
 */
package com.tm.traffic;

public final class TrafficTotals
{
	public long	txPackets;
	public long	rxPackets;
	public long	txBytes;
	public long	rxBytes;

	/**
	 * create the traffic counters object with 0 counters
	 */
	public TrafficTotals()
	{
	}

	public final void copyFrom(TrafficTotals totals)
	{
		rxBytes = totals.rxBytes;
		txBytes = totals.txBytes;
		rxPackets = totals.rxPackets;
		txPackets = totals.txPackets;
	}

	public final void addTotals(TrafficTotals totals)
	{
		rxBytes += totals.rxBytes;
		txBytes += totals.txBytes;
		rxPackets += totals.rxPackets;
		txPackets += totals.txPackets;
	}

}
