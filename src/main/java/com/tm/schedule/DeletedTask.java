/*
 * Extends a scheduled task with the fields of a deleted task, read from keys ending in _del; a
 * missing key gives an empty string, 0, or -1 for the state.
 */
package com.tm.schedule;

import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeletedTask extends ScheduledTask
{
	public String	deletedType;
	public String	deletedName;
	public String	deletedId;
	public long		deletedStart;
	public long		deletedEnd;
	public int		deletedState;

	/**
	 * Constructor
	 * 
	 * @param t
	 *            JSONObject representing a deleted task
	 */
	public DeletedTask(JSONObject t)
	{
		super(t);
		try
		{
			deletedType = t.has("type_del") ? t.getString("type_del") : "";
			deletedName = t.has("name_del") ? t.getString("name_del") : "";
			deletedId = t.has("id_del") ? t.getString("id_del") : "";
			deletedStart = t.has("start_long_del") ? t.getLong("start_long_del") : 0L;
			deletedEnd = t.has("end_long_del") ? t.getLong("end_long_del") : 0L;
			deletedState = t.has("state_del") ? t.getInt("state_del") : -1;
		}
		catch (JSONException e)
		{
			// A wrongly typed key stops the reads here, so later fields keep null or 0 instead of
			// their fallbacks.
			CoreMediator.logError(e);
		}
	}
}
