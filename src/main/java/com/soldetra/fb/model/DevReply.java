/*
 * A Reply of type DEV_REPLY that adds a user name, carried under the "user_name" JSON key on top
 * of the base reply fields.
 */
package com.soldetra.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DevReply extends Reply {
	protected String userName;
	
	private DevReply(String fbid, String msgid, String mesg, String date, String useName) {
		super(fbid, msgid, mesg, date, Reply.TYPE.DEV_REPLY);
		this.userName = useName;
	}
	
	public DevReply(JSONObject json) throws JSONException {
		super(json);
		// Rejects JSON whose parsed type is not DEV_REPLY, so other reply kinds cannot be built as
		// this class.
		if (Reply.TYPE.DEV_REPLY != type) {
			throw new JSONException(DevReply.class.getName()
					+ ".type must be " + Reply.TYPE.DEV_REPLY);
		}
		// A missing user_name key leaves the field as an empty string rather than null.
		this.userName = json.optString("user_name", "");
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (null != json) {			
				json.put("user_name", this.userName);
				return json;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached when the base toJson returned null or the put threw, so callers must handle a
		// null result.
		return null;
	}
}
