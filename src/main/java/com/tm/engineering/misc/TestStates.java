package com.tm.engineering.misc;

/**
 * States shown by the progress block of the engineering test screens.
 */
public final class TestStates {
	public static final int IDLE = 0;
	public static final int WAITING = 1;
	public static final int STARTED = 2;
	public static final int IN_PROGRESS = 3;
	public static final int STOPPED = 4;
	public static final int COMPLETED = 5;
	public static final int ENABLED = 6;
	public static final int DISABLED = 7;

	private TestStates() {
	}
}
