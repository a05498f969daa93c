/* Stand-in for the old Facebook Android SDK's com.facebook.android.DialogError (not served by any registry here): the sign-in dialog could not be shown or failed. */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
