package com.tm.prefs.local;

import android.os.BatteryManager;

/**
 * The five battery status values, 1-based as the platform reports them: unknown, charging,
 * discharging, not charging and full.
 */
public final class ChargeState {
	public static final int FIRST = BatteryManager.BATTERY_STATUS_UNKNOWN;
	public static final int SECOND = BatteryManager.BATTERY_STATUS_CHARGING;
	public static final int THIRD = BatteryManager.BATTERY_STATUS_DISCHARGING;
	public static final int FOURTH = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
	public static final int FIFTH = BatteryManager.BATTERY_STATUS_FULL;

	public static int[] values() {
		return new int[] { FIRST, SECOND, THIRD, FOURTH, FIFTH };
	}
}
