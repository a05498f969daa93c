package com.tm.schedule;

import android.location.Location;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.EventType;
import com.zalrerix.monitoring.MonitorEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caches the current day's tasks and tracks which of them are the main and week tasks.
 */
public final class TaskManager
{
	public ScheduledTask	mainTask	= null;
	public ScheduledTask	weekTask	= null;
	public long				lastDayStart;
	final ArrayList			tasks		= new ArrayList();

	/**
	 * get tasks that are active at the given time
	 * 
	 * @return list of scheduled tasks
	 */
	public final List getActiveTasks(long time)
	{
		// Half-open window: a task is active from startTime up to, but not including, endTime.
		List l = new ArrayList();
		if (!tasks.isEmpty())
			for (ScheduledTask c : (ArrayList<ScheduledTask>) tasks)
			{
				if (c != null && c.startTime <= time && time < c.endTime)
					l.add(c);
			}
		return l;
	}

	/**
	 * get main task if it is active at the given time
	 * 
	 * @return the main task
	 */
	public final ScheduledTask getMainTaskAt(long time)
	{
		if (mainTask != null && mainTask.startTime <= time && time < mainTask.endTime)
		{
			return mainTask;
		}
		return null;
	}

	/**
	 * get week task if it is active at the given time
	 * 
	 * @return the week task
	 */
	public final ScheduledTask getWeekTaskAt(long time)
	{
		if (weekTask != null && weekTask.startTime <= time && time < weekTask.endTime)
		{
			return weekTask;
		}
		return null;
	}

	/**
	 * clear all tasks
	 */
	public final void clearTasks()
	{
		if (tasks != null)
		{
			tasks.clear();
		}
	}

	/**
	 * refresh cache
	 */
	public final void refresh()
	{
		long time = System.currentTimeMillis();

		// first get new tasks
		lastDayStart = CodecUtils.startOfDay(time);
		// Loads tasks for the 24 hours from local midnight, e.g. [start, start + 86400000).
		ScheduledTask[] newtk = CoreMediator.getMonitor().loadScheduledTasks(lastDayStart, lastDayStart + 24 * 60 * 60 * 1000L);

		// An empty result keeps the previous list rather than clearing it.
		if (newtk.length > 0)
		{
			tasks.clear();
			for (ScheduledTask t : newtk)
			{
				tasks.add(t);
			}
		}

		// next find current main task
		Location loc = CoreMediator.getLastLocation();
		if (loc != null)
			updateCurrentTasks(time, loc.getLatitude(), loc.getLongitude());
		else
			updateCurrentTasks(time, null, null);

		// Runs after the current tasks are picked, using the new day start.
		CoreMediator.getMonitor().deleteSchedTasksBefore(lastDayStart);
	}

	/**
	 * Picks main and week tasks for the given time and position. lat and lon may be null when no
	 * fix is known.
	 */
	public final void updateCurrentTasks(long time, Double lat, Double lon)
	{
		if (tasks != null)
		{
			int count = tasks.size();

			ScheduledTask main = null;
			ScheduledTask week = null;

			ScheduledTask t;

			// Later entries in the list override earlier matches, so the last matching task wins.
			for (int i = 0; i < count; i++)
			{
				t = (ScheduledTask) tasks.get(i);
				if (t != null)
				{
					// find main task
					if (t.hasLocation && t.startTime <= time && time <= t.endTime)
					{
						// check location based tasks
						if (lat != null && lon != null)
						{
							double d_lat = Math.abs(t.centerLat - lat);
							double d_lon = Math.abs(t.centerLon - lon);

							// Box test in degrees per axis, not a circle. With a center at 10.0
							// and a radius of 0.5, latitudes 9.5 to 10.5 match.
							if (d_lat <= t.radiusLat && d_lon <= t.radiusLon)
							{
								if ("m".equals(t.ratType))
									main = t;
								else if ("w".equals(t.ratType))
									week = t;
								else
								// any other rat type sets both tasks
								{
									main = week = t;
								}

							}
						}

					}
					else
					{
						// else non-location tasks
						if (!t.hasLocation && t.startTime <= time && time <= t.endTime)
						{
							if ("m".equals(t.ratType))
								main = t;
							else if ("w".equals(t.ratType))
								week = t;
							else
							// any other rat type sets both tasks
							{
								main = week = t;
							}
						}
					}
					// fire a time event for event tasks with a time event rule
					if (t.type.equals("event_task") && t.hasRule && t.rule.type.equals(String.valueOf(EventType.TIME_EVENT.ordinal())))
					{
						MonitorEvent evt = new MonitorEvent(EventType.TIME_EVENT);
						CoreMediator.getInstance().postEvent(evt);
					}
				}
			}

			// remember the currently running tasks
			mainTask = main != null ? new TaskSnapshot(main) : null;
			weekTask = week != null ? new TaskSnapshot(week) : null;
		}
	}

	/**
	 * append the currently running tasks to the given builder
	 * 
	 * @param data
	 *            builder to append to
	 */
	public final void appendRunningTasks(StringBuilder data)
	{
		try
		{
			List tasks = getActiveTasks(System.currentTimeMillis());
			if (!tasks.isEmpty())
			{
				// Output shape: runTasks{v{2}e0{id|status}e1{...}}. Indices count list positions,
				// so a skipped null leaves a gap.
				data.append("runTasks{");

				data.append("v{2}");

				int count = tasks.size();
				ScheduledTask t;
				for (int i = 0; i < count; i++)
				{
					t = (ScheduledTask) tasks.get(i);
					if (t != null)
						data.append("e" + i + "{").append(t.id).append("|").append(String.valueOf(t.status)).append("}");
				}
				data.append("}");
			}
		}
		catch (Exception e)
		{
			CoreMediator.logError(e);
		}
	}

	/**
	 * Persists tasks received as a JSON array. Notification entries are skipped, and each stored
	 * task starts with status 0.
	 */
	public static void storeEvents(JSONArray ds)
	{
		try
		{
			int dsl = ds.length();
			// split the json array into separate events
			for (int i = 0; i < dsl; i++)
			{
				// Per-element try, so one malformed entry does not stop the rest.
				try
				{
					final JSONObject d = ds.getJSONObject(i);

					final String type = d.has("type") ? d.getString("type") : "";
					if (!"notification".equals(type))
					{
						final String ename = d.has("name") ? d.getString("name") : "";
						final String id = d.has("id") ? d.getString("id") : "";
						final long start = d.has("start_long") ? d.getLong("start_long") : 0;
						final long dur = d.has("dur_min") ? d.getLong("dur_min") : 0;
						final long end = start + dur * 60000L;

						CoreMediator.getMonitor().upsertSchedTask(type, ename, id, start, end, d.toString(), 0);
					}
				}
				catch (Exception e)
				{
					CoreMediator.logError(e);
				}
			}
		}
		catch (Exception e)
		{
			CoreMediator.logError(e);
		}
	}

}
