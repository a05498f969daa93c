package com.tm.traffic;

import java.util.Comparator;

/**
 * compare traffic records in order to sort them in different orders
 */
public final class TrafficComparator implements Comparator<TrafficRecord>
{
	public static int	SORT_BY_TOTAL	= 0;
	public static int	SORT_BY_RX		= 1;
	public static int	SORT_BY_TX		= 2;
	private int			mode			= 0;

	/**
	 * create comparator object
	 */
	public TrafficComparator()
	{
		this.mode = SORT_BY_TOTAL;
	}

	/**
	 * create comparator object
	 * 
	 * @param mode
	 *            the sort mode
	 */
	public TrafficComparator(int mode)
	{
		this.mode = mode;
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(TrafficRecord r1, TrafficRecord r2)
	{
		// compare the summaries
		if (mode == SORT_BY_TOTAL)
		{
			// Uses the clamped getters, so negative raw counts weigh as 0.
			long to1 = r1.getRxBytes() + r1.getTxBytes();
			long to2 = r2.getRxBytes() + r2.getTxBytes();
			if (to1 > to2)
				return 1;
			if (to1 == to2)
				return 0;
			return -1;
		}
		if (mode == SORT_BY_RX)
		{
			long to1 = r1.getRxBytes();
			long to2 = r2.getRxBytes();
			if (to1 > to2)
				return 1;
			if (to1 == to2)
				return 0;
			return -1;
		}
		if (mode == SORT_BY_TX)
		{
			long to1 = r1.getTxBytes();
			long to2 = r2.getTxBytes();
			if (to1 > to2)
				return 1;
			if (to1 == to2)
				return 0;
			return -1;
		}
		return 0;
	}
}
