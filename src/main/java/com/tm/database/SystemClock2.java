package com.tm.database;

import android.os.SystemClock;

/**
 * The system clocks as a time span: the start time is the wall-clock time, the end time the
 * elapsed time since boot.
 */
public final class SystemClock2 implements TimeSpan
{
	@Override
	public long getStartTime()
	{
		return System.currentTimeMillis();
	}

	@Override
	public long getEndTime()
	{
		return SystemClock.elapsedRealtime();
	}
}
