/* Stand-in for the old Facebook Android SDK's com.facebook.android.AsyncFacebookRunner (not served by any registry here): runs a Graph request off the calling thread; this build has no service to send it to, so the listener gets onFacebookError. */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Sends nothing: on a new thread the listener is told the request failed (not signed in, or
	 * no service in this build).
	 */
	public void request(final String graphPath, Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		final String reason = facebook.isSessionValid() ? "no service in this build" : "not signed in";
		new Thread() {
			@Override
			public void run() {
				listener.onFacebookError(new FacebookError(httpMethod + " " + graphPath + " not sent: " + reason), state);
			}
		}.start();
	}

	/** The outcome of a request, called on the request's thread. */
	public static interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
