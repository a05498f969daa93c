/*
 * Callback interface for one report exchange: start and end times, raw HTTP response, parsed JSON,
 * and completion.
 */
package com.tm.database;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public abstract interface ResponseCallback
{
	public abstract void onTimeStart(long paramLong);

	public abstract void onResponse(HttpResponse paramHttpResponse);

	public abstract void onJson(JSONObject paramJSONObject);

	public abstract void onTimeEnd(long paramLong);

	public abstract void onComplete();
}
