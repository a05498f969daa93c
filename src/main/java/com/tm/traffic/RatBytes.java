package com.tm.traffic;

/**
 * Received and sent byte counts for one network type; both start at zero.
 */
final class RatBytes
{
	long		rxBytes;
	long		txBytes;

	RatBytes(TrafficTracker owner)
	{
		rxBytes = 0;
		txBytes = 0;
	}
}
