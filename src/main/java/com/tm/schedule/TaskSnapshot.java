package com.tm.schedule;

/**
 * Built without JSON, so none of the inherited task fields are parsed.
 */
public final class TaskSnapshot extends ScheduledTask
{
	public boolean	active;
	public boolean	paused;
	public long		timestamp;

	protected TaskSnapshot()
	{
		// task.has() on null throws inside the base constructor. That exception is caught there,
		// so every inherited field keeps its default.
		super(null);
	}
}
