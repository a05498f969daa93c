/* Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook (not served by any registry here): holds a session's token and expiry; this build has no sign-in service, so authorize reports an error to its listener. */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	private final String appId;

	private String accessToken;

	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Expiry time in milliseconds since the epoch; 0 means it does not expire. */
	public void setAccessExpires(long time) {
		this.accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** A token is held and has not expired. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Would show the sign-in dialog. There is no sign-in service in this build, so no session is
	 * made and the listener gets onError at once.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		listener.onError(new DialogError("No sign-in service in this build (app id " + appId + ")"));
	}

	/** The outcome of the sign-in dialog. */
	public static interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
