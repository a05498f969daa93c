package com.tm.time;

/**
 * The wall clock the speed test stamps its results with.
 */
public final class Clock {

	private static final Clock instance = new Clock();

	public static Clock getInstance() {
		return instance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
