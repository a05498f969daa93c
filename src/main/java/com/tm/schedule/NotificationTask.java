/*
 * Holds the notification action of a task, read from its task_action object: texts default to
 * empty strings and tone is on only when notif_tone is the integer 1.
 */
package com.tm.schedule;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationTask extends TaskBase
{
	public String	tickerText;
	public String	title;
	public String	summary;
	public String	content;
	public String	url;
	public boolean	tone;

	/**
	 * Constructor
	 * 
	 * @param task
	 *            JSON description of the task action
	 */
	NotificationTask(JSONObject task) throws JSONException
	{
		// A JSONException from any read reaches the caller; ScheduledTask catches and logs it.
		super(task);
		tickerText = task.has("notif_ticker_text") ? task.getString("notif_ticker_text") : "";
		title = task.has("notif_title") ? task.getString("notif_title") : "";
		summary = task.has("notif_summary") ? task.getString("notif_summary") : "";
		content = task.has("content") ? task.getString("content") : "";
		url = task.has("url") ? task.getString("url") : "";
		url = task.has("url") ? task.getString("url") : "";
		tone = task.has("notif_tone") ? task.getInt("notif_tone") == 1 : false;
	}

}
