package com.tm.database;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Human-readable times for logs and traces, in the default time zone.
 */
public final class DateFormatter
{
	/**
	 * @return date and time, e.g. "24.12.2013 18:05:09"
	 */
	public static String format(final long timestamp)
	{
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(timestamp));
	}

	/**
	 * @return time of day, e.g. "18:05:09"
	 */
	public static String formatTime(final long timestamp)
	{
		return new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
	}
}
