package com.tm.prefs.local;

/**
 * This is just a helper structure holding four counters.
 */
public final class CounterSet {

	/**
	 * All four counters start at zero in each new instance.
	 */
	public int first = 0;
	public int second = 0;
	public int third = 0;
	public int fourth = 0;
}
