/*
 * Holds a fixed one-hour interval (60000 * 60 = 3600000 ms) and three strings.
 */
package com.tm.prefs.local;

/**
 * struct for interval settings
 */
public final class IntervalSettings {
	public final long intervalMillis = 60000 * 60;
	public String target;
	public String operator;
	public String description;
}
