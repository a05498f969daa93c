/*
 * Chart modes in swipe order; ordinals set slide direction.
 */
package com.tm.apps;

enum ChartMode { ALL, MOBILE, WIFI;

	public static ChartMode[] copyValues() {
	    return (ChartMode[]) values().clone();
	}
}
