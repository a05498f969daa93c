package com.tm.database;

/**
 * How the app traffic list is aggregated: over the billing period or over the day. The index
 * into modes() is the stored traffic aggregation preference (0 month, 1 week, 2 day, 3 custom).
 */
public final class AggregationMode {
	protected AggregationMode() {
	}
	public final static int PERIOD = 1;
	public final static int DAY = 2;

	private final static int[] VALUES = { PERIOD, PERIOD, DAY, PERIOD };

	public static int[] modes() {
		return VALUES.clone();
	}
}
