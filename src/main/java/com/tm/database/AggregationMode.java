package com.tm.database;

/**
 * How the app traffic list is aggregated: over the billing period or over the day. The index
 * into modes() is the stored traffic aggregation preference.
 */
public final class AggregationMode {
	protected AggregationMode() {
	}
	public final static int PERIOD = 1;
	public final static int DAY = 2;

	private final static int[] VALUES = { PERIOD, DAY };

	public static int[] modes() {
		return VALUES.clone();
	}
}
