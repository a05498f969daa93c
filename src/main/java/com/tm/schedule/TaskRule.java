/*
 * Holds the trigger conditions of a task rule read from task_rule: hour window, recurrence, delay,
 * event count and interval, and redial call durations. Every missing key reads as 0, and a wrongly
 * typed key throws JSONException to the caller.
 */
package com.tm.schedule;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRule extends TaskBase
{
	public int	numEvents;
	public int	intervalSec;
	public int	hourStart;
	public int	hourEnd;
	public int	recurrence;
	public int	redialMinDurSec;
	public int	redialMaxDurSec;
	public int	redialTimespanSec;
	public int	timeDelayMin;
	public int	timeDelayMinCopy;

	/**
	 * Constructor
	 * 
	 * @param rule
	 *            JSON description of the task rule
	 */
	public TaskRule(JSONObject rule) throws JSONException
	{
		// The inherited type is what TaskManager compares with the time-event ordinal to decide
		// whether to post a time event.
		super(rule);
		hourStart = rule.has("hour_of_day_start") ? rule.getInt("hour_of_day_start") : 0;
		hourEnd = rule.has("hour_of_day_end") ? rule.getInt("hour_of_day_end") : 0;
		recurrence = rule.has("recurrency") ? rule.getInt("recurrency") : 0;
		timeDelayMin = rule.has("time_delay_min") ? rule.getInt("time_delay_min") : 0;
		numEvents = rule.has("num_of_events") ? rule.getInt("num_of_events") : 0;
		intervalSec = rule.has("interval_sec") ? rule.getInt("interval_sec") : 0;
		redialMinDurSec = rule.has("redial_call_min_dur_sec") ? rule.getInt("redial_call_min_dur_sec") : 0;
		redialMaxDurSec = rule.has("redial_call_max_dur_sec") ? rule.getInt("redial_call_max_dur_sec") : 0;
		redialTimespanSec = rule.has("redial_call_timespan_sec") ? rule.getInt("redial_call_timespan_sec") : 0;
		timeDelayMinCopy = rule.has("time_delay_min") ? rule.getInt("time_delay_min") : 0;
	}
}
