/*
 * Per-direction packet and byte counters; reset() zeroes all four and runs at construction.
 */
package com.tm.traffic;

final class TrafficCounters
{
	long	txPackets;
	long	rxPackets;
	long	txBytes;
	long	rxBytes;

	public TrafficCounters()
	{
		reset();
	}

	final void reset()
	{
		rxBytes = 0L;
		txBytes = 0L;
		rxPackets = 0L;
		txPackets = 0L;
	}
}
