/*
 * One span of measured traffic: start and end times, received and sent bytes, running totals, and
 * the connection kind as mobile, wifi and foreground flags. One constructor rebuilds a closed
 * record from stored values and decodes a connection code; the other opens a record at one instant
 * with zero bytes and the current totals. The byte getters clamp negative counts to 0, and
 * TrafficComparator and TrafficRow read bytes only through them.
 */
package com.tm.traffic;

import java.util.GregorianCalendar;

public final class TrafficRecord
{
	public CharSequence	label		= null;
	boolean				mobile;
	boolean				wifi;
	boolean				foreground;
	boolean				roaming;
	boolean				closed;
	long				startMillis;
	long				endMillis;
	int					type;
	long				rxBytes;
	long				txBytes;
	long				rxEnd;
	long				txEnd;
	long				rxTotal;
	long				txTotal;
	long				sequence;
	boolean				initialized	= false;

	private TrafficRecord()
	{
	}

	public TrafficRecord(long start_long, long end_long, long rx_bytes, long rx_total, long tx_bytes, long tx_total, int conn_type, long seq, int ratType, boolean roaming)
	{
		startMillis = start_long;
		endMillis = end_long;

		rxBytes = rx_bytes;
		txBytes = tx_bytes;
		rxTotal = rx_total;
		txTotal = tx_total;

		rxEnd = 0;
		txEnd = 0;
		closed = true;
		sequence = seq;
		type = ratType;

		this.roaming = roaming;

		// Codes 4 to 7 repeat 0 to 3 with foreground set; for example 3 is mobile only and 7 is
		// mobile in the foreground. Any other code sets all three flags.
		switch (conn_type)
		{
			case 0:
				mobile = false;
				wifi = true;
				foreground = false;
				break;

			case 1:
				mobile = false;
				wifi = false;
				foreground = false;
				break;

			case 2:
				mobile = true;
				wifi = true;
				foreground = false;
				break;

			case 3:
				mobile = true;
				wifi = false;
				foreground = false;
				break;

			case 4:
				mobile = false;
				wifi = true;
				foreground = true;
				break;

			case 5:
				mobile = false;
				wifi = false;
				foreground = true;
				break;

			case 6:
				mobile = true;
				wifi = true;
				foreground = true;
				break;

			case 7:
				mobile = true;
				wifi = false;
				foreground = true;
				break;

			default:
				mobile = true;
				wifi = true;
				foreground = true;
				break;
		}
		label = "";
		initialized = true;
	}

	/**
	 * Opens a record at one instant: zero bytes, the given running totals, not closed, and left
	 * uninitialized.
	 */
	public TrafficRecord(long time, long rxA, long txA, boolean mobile, boolean wifi)
	{
		startMillis = time;
		endMillis = time;
		rxBytes = 0;
		txBytes = 0;
		rxTotal = rxA;
		txTotal = txA;
		this.mobile = mobile;
		this.foreground = false;
		this.wifi = wifi;
		closed = false;
		sequence = 0;
		type = 0;
		roaming = false;
	}

	/**
	 * Field-by-field copy through the private constructor; the label reference is shared, not
	 * duplicated.
	 */
	public final TrafficRecord copy()
	{
		TrafficRecord copy = new TrafficRecord();
		copy.rxBytes = rxBytes;
		copy.txBytes = txBytes;
		copy.wifi = wifi;
		copy.label = label;
		copy.foreground = foreground;
		copy.mobile = mobile;
		copy.closed = closed;
		copy.roaming = roaming;
		copy.rxEnd = rxEnd;
		copy.startMillis = startMillis;
		copy.endMillis = endMillis;
		copy.rxTotal = rxTotal;
		copy.txTotal = txTotal;
		copy.type = type;
		copy.txEnd = txEnd;
		copy.sequence = sequence;
		copy.initialized = initialized;
		return copy;
	}

	/**
	 * set the start time on a calendar object
	 * 
	 * @param c
	 */
	final GregorianCalendar toCalendar(GregorianCalendar c)
	{
		c.setTimeInMillis(startMillis);
		return c;
	}

	/**
	 * get rx bytes
	 * 
	 * @return long
	 */
	final long getRxBytes()
	{
		return rxBytes > 0 ? rxBytes : 0;
	}

	/**
	 * get tx bytes
	 * 
	 * @return long
	 */
	final long getTxBytes()
	{
		return txBytes > 0 ? txBytes : 0;
	}

	final long getRxDelta()
	{
		// Counts only for a foreground record with an end value; rxEnd 5000 and rxBytes 3000 give
		// 2000, otherwise 0.
		return foreground && rxEnd > 0 ? rxEnd - rxBytes : 0;
	}

	final long getTxDelta()
	{
		return foreground && txEnd > 0 ? txEnd - txBytes : 0;
	}

	final boolean hasTraffic()
	{
		return txBytes > 0 || rxBytes > 0;
	}
}
