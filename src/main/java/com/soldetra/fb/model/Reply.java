package com.soldetra.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a feedback conversation. It travels as JSON with the keys feedback_id, reply_id,
 * content, datetime and type (the TYPE name).
 */
public abstract class Reply {

	public enum TYPE {
		USER_REPLY, DEV_REPLY
	}

	protected String feedbackId;
	protected String replyId;
	protected String content;
	protected String datetime;
	protected TYPE type;

	protected Reply(String fbid, String msgid, String mesg, String date, TYPE type) {
		this.feedbackId = fbid;
		this.replyId = msgid;
		this.content = mesg;
		this.datetime = date;
		this.type = type;
	}

	/**
	 * An unknown type name fails like a missing key, with a JSONException.
	 */
	protected Reply(JSONObject json) throws JSONException {
		this.feedbackId = json.getString("feedback_id");
		this.replyId = json.getString("reply_id");
		this.content = json.getString("content");
		this.datetime = json.getString("datetime");
		try {
			this.type = TYPE.valueOf(json.getString("type"));
		} catch (IllegalArgumentException e) {
			throw new JSONException("unknown type " + json.getString("type"));
		}
	}

	/**
	 * Returns null when a value cannot be put.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("feedback_id", this.feedbackId);
			json.put("reply_id", this.replyId);
			json.put("content", this.content);
			json.put("datetime", this.datetime);
			json.put("type", this.type.name());
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
