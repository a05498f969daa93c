/*
 * Parses one task's JSON into timing, identity, an optional rule, an optional notification action
 * and an optional rectangular area, each optional part flagged by a has field. The JSON is kept so
 * complete() can store the task again with its new status. Any parse error is logged and leaves
 * the later fields at their defaults.
 */
package com.tm.schedule;

import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONObject;

public class ScheduledTask
{
	public JSONObject	json		= null;
	public long			startTime;
	public long			endTime;
	public String		type;
	public String		name;
	public String		id;
	public String		ratType;
	public int			status;

	// Task rule
	public boolean		hasRule		= false;
	public TaskRule		rule		= null;

	// Task action
	public boolean			hasAction	= false;
	public NotificationTask	action		= null;

	// Task Interval in ms
	public int			intervalMs	= 0;
	public boolean		hasInterval	= false;

	// Task Location
	public double		centerLat;
	public double		centerLon;
	public double		radiusLat;
	public double		radiusLon;
	public boolean		hasLocation	= false;

	/**
	 * Constructor
	 * 
	 * @param task
	 *            JSON description of the task
	 */
	public ScheduledTask(JSONObject task)
	{
		try
		{
			json = task;

			hasInterval = task.has("tx_interval_min");
			// Minutes become milliseconds: 5 minutes gives 300000.
			intervalMs = hasInterval ? task.getInt("tx_interval_min") : 0;
			intervalMs *= 60000L;
			startTime = task.has("start_long") ? task.getLong("start_long") : 0;
			long duration = task.has("dur_min") ? task.getLong("dur_min") : 0;
			duration *= 60000L;
			// With start_long 1000 and dur_min 2, endTime is 1000 + 120000 = 121000; a missing
			// duration makes the task zero length.
			endTime = startTime + duration;

			ratType = task.has("rattype") ? task.getString("rattype") : "";
			name = task.has("name") ? task.getString("name") : "";
			type = task.has("type") ? task.getString("type") : "";
			id = task.has("id") ? task.getString("id") : "";

			hasRule = task.has("task_rule");
			if (hasRule)
				rule = new TaskRule(task.getJSONObject("task_rule"));

			hasAction = task.has("task_action");
			if (hasAction)
				action = new NotificationTask(task.getJSONObject("task_action"));

			// The area counts only when all four keys are present; TaskManager then matches a
			// position whose offsets from the centre are within both radii.
			hasLocation = task.has("center_lat") && task.has("center_lon") && task.has("radius_lat") && task.has("radius_lon");
			if (hasLocation)
			{
				centerLat = task.getDouble("center_lat");
				centerLon = task.getDouble("center_lon");
				radiusLat = task.getDouble("radius_lat");
				radiusLon = task.getDouble("radius_lon");
			}
		}
		catch (Exception e)
		{
			CoreMediator.logError(e);
		}
	}

	/**
	 * get status to see if completed
	 * 
	 * @return true if completed
	 */
	public final boolean isCompleted()
	{
		return status == 1;
	}

	/**
	 * mark the task as completed and store it
	 */
	public final void complete()
	{
		status = 1;
		// Stores status 1 together with the task's identity, times and original JSON through the
		// monitor's upsert.
		CoreMediator.getMonitor().upsertSchedTask(type, name, id, startTime, endTime, json.toString(), status);
	}

}
