package com.tm.schedule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common base holding the "type" key. It defaults to "" so equals() calls on it never see null.
 */
public class TaskBase
{
	public String	type;

	/**
	 * Constructor
	 * 
	 * @param task
	 *            JSON object holding the type
	 */
	TaskBase(JSONObject task) throws JSONException
	{
		type = task.has("type") ? task.getString("type") : "";
	}
}
