/*
 * Runs one feedback HTTP call on its own thread and reports the outcome to a Handler. run picks a
 * base URL from ConfigStore by method and action, fetches bytes through HttpRequests and parses
 * them as JSON, with unwrap turning JSON-looking strings into objects. It then posts either a
 * message carrying the object or, when commentIndex is set, a Bundle holding the object's text and
 * the index. Any exception becomes an errorWhat message carrying an empty JSONObject.
 */
package com.tm.database;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FeedbackTask implements Runnable
{
	final String action;
	final String httpMethod;
	/**
	 * Appended straight onto the URL for GET, or sent as the form body for POST.
	 */
	final String payload;
	/**
	 * Connect timeout in milliseconds; zero or less keeps the connection default.
	 */
	final int timeout;
	/**
	 * When non-null, the success result goes out as a Bundle instead of a message object.
	 */
	final Integer commentIndex;
	final Handler handler;
	final int successWhat;
	final Integer errorWhat;

	FeedbackTask(String action, String httpMethod, String payload, int timeout, Integer commentIndex, Handler handler, int successWhat, Integer errorWhat)
	{
		this.action = action;
		this.httpMethod = httpMethod;
		this.payload = payload;
		this.timeout = timeout;
		this.commentIndex = commentIndex;
		this.handler = handler;
		this.successWhat = successWhat;
		this.errorWhat = errorWhat;
	}

	@Override
	public final void run()
	{
		byte[] arrayOfByte = (byte[])null;
		try
		{
			JSONObject localJSONObject = new JSONObject();
			ConfigStore localConfig = CoreMediator.getConfig();
			
			String fbck = localConfig.getString("core.url.service.feedback", "/Services/Feedback/");
			String inck = localConfig.getString("core.url.service.incident", "/Services/Incidents/");
			
			String url_01 = localConfig.getString("core.url.fbk.QoS",
			"https://feedback-qos.example:443")
					+ fbck + action;
			
			// Branches are tried in order, so POST matches any action. A GET whose action is not
			// s2, i2, c2 or sr2 makes no request and reports an empty JSONObject as success.
			if (("GET".equals(httpMethod)) && ("s2".equals(action)))
				arrayOfByte = HttpRequests.getRequest(url_01, payload,  timeout);
			else
			if (("GET".equals(httpMethod)) && (("i2".equals(action)) || ("c2".equals(action))))
				arrayOfByte = HttpRequests.getRequest(localConfig.getString("core.url.fbk.Incident",
						"https://incidents.example:19292") + inck + action, payload, timeout);
			else
			if ("POST".equals(httpMethod))
				arrayOfByte = HttpRequests.postRequest(localConfig.getString("core.url.fbk.App",
						"https://feedback-app.example:443") + fbck + action, payload, timeout);
			else
			if (("GET".equals(httpMethod)) && ("sr2".equals(action)))
				arrayOfByte = HttpRequests.getRequest(localConfig.getString("core.url.fbk.SpeedOthers",
						"https://feedback-qos.example:444") + fbck + action, payload, timeout);
			if ((arrayOfByte != null) && (arrayOfByte.length > 0))
			{
				String str2 = new String(arrayOfByte);
				// The top-level value must be a JSON object; an array or a plain value fails the
				// cast and is reported through errorWhat.
				localJSONObject = (JSONObject)unwrap(new JSONTokener(str2).nextValue());
			}
			if (commentIndex == null)
			{
				handler.obtainMessage(successWhat, localJSONObject).sendToTarget();
			}
			else
			{
				Bundle localBundle = new Bundle();
				localBundle.putString("FB_INCIDENT_COMMENTS", localJSONObject.toString());
				localBundle.putInt("FB_INCIDENT_COMMENT_INDEX", commentIndex);
				Message localMessage = new Message();
				localMessage.what = successWhat;
				localMessage.setData(localBundle);
				handler.sendMessage(localMessage);
			}
		}
		catch (Exception localException)
		{
	   		// errorWhat is unboxed here, so it must be non-null; each HttpRequests entry point
	   		// supplies one.
	   		handler.obtainMessage(errorWhat.intValue(), new JSONObject()).sendToTarget();
		}
	}

	// Replaces string values that hold a JSON object with the parsed object.
	private static Object unwrap(Object value) throws JSONException
	{
		if (value instanceof String)
		{
			String s = ((String)value).trim();
			// Only trimmed text wrapped in braces is parsed, so strings holding arrays stay
			// strings.
			if (!s.startsWith("{") || !s.endsWith("}"))
				return value;
			try { value = new JSONObject(s); }
			catch (JSONException e) { return value; }
		}
		// A string parsed above falls through to here, so strings nested inside it are unwrapped
		// too: {"a":"{\"b\":\"{}\"}"} ends with b as an empty object. Objects and arrays are
		// changed in place.
		if (value instanceof JSONObject)
		{
			JSONObject o = (JSONObject)value;
			JSONArray names = o.names();
			// names() is null for an empty object, hence the check.
			for (int i = 0; names != null && i < names.length(); i++)
				o.put(names.getString(i), unwrap(o.get(names.getString(i))));
		}
		else if (value instanceof JSONArray)
		{
			JSONArray a = (JSONArray)value;
			for (int i = 0; i < a.length(); i++)
				a.put(i, unwrap(a.get(i)));
		}
		return value;
	}
}
