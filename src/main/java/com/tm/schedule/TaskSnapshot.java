package com.tm.schedule;

/**
 * The current mobile or Wi-Fi task as TaskManager hands it to the connection-setup test. The
 * no-argument form is built without JSON, so none of the inherited task fields are parsed.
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

	/**
	 * The chosen task as the connection-setup test reads it: its test interval (tx_interval_min)
	 * replaces the default one, and a task bound to an area asks for a GPS fix with each test.
	 */
	TaskSnapshot(ScheduledTask task)
	{
		super(task.json);
		active = hasInterval;
		timestamp = intervalMs;
		paused = hasLocation;
	}
}
