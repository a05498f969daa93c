package com.tm.engineering.callgen;

/**
 * States of the call generator. TmPreferences stores a state as its index in states(), so the
 * values start at 1 and states()[state - 1] == state; DISABLED, at index 0, is the default.
 */
public final class CallGenState {
	public static final int DISABLED = 1;
	public static final int MO_ENABLED = 2;
	public static final int MT_ENABLED = 3;

	private CallGenState() {
	}

	public static int[] states() {
		return new int[] {
				DISABLED, MO_ENABLED, MT_ENABLED
		};
	}
}
