/* Stand-in for the old Facebook Android SDK's com.facebook.android.FacebookError (not served by any registry here): the service refused or could not serve a request. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
