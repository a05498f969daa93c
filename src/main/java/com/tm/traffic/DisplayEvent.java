package com.tm.traffic;

/**
 * DisplayEvent is an internal class to keep track of Display On and Display off
 * events.
 */

final class DisplayEvent
{

	/**
	 * Callers pass SystemClock elapsed realtime in milliseconds here.
	 */
	private long timestamp;

	private int level;

	final CellEventMonitor owner;
	
	public DisplayEvent(CellEventMonitor owner, long timestamp, int level)
	{
		super();
		this.owner = owner;
		this.timestamp =  timestamp;
		this.level = level;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}

	public int getLevel()
	{
		return level;
	}
	
}
