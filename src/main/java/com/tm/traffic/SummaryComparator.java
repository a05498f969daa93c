package com.tm.traffic;

import java.util.Comparator;

/**
 * Orders TrafficRow items by the field the sort order names (PREF_TRAFFIC_SORT): byte totals
 * largest first, names ascending. TrafficRow.compareByField does the comparing.
 */
public final class SummaryComparator implements Comparator<TrafficRow> {
	public static int SORT_BY_NAME = 0;
	public static int SORT_BY_MOBILE = 1;
	public static int SORT_BY_WIFI = 2;
	public static int SORT_BY_TOTAL = 3;

	private final int sortOrder;

	public SummaryComparator(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public final int compare(TrafficRow row1, TrafficRow row2) {
		return row1.compareByField(row2, sortOrder);
	}
}
