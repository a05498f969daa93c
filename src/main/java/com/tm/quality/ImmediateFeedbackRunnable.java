/*
 * Requests general feedback for one coordinate pair through TMFeedbackImmediate.
 * QualityUserFeedback.onResume runs it on a new thread, passing the last known location and a
 * handler whose callback is the activity.
 */
package com.tm.quality;

import android.os.Handler;

import com.zalrerix.monitoring.TMFeedbackImmediate;

final class ImmediateFeedbackRunnable implements Runnable {
	final QualityUserFeedback quality;
	final Handler handler;
	final double latitude;
	final double longitude;

	ImmediateFeedbackRunnable(QualityUserFeedback quality, Handler handler, double latitude, double longitude) {
		this.quality = quality;
		this.handler = handler;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final void run() {
		TMFeedbackImmediate feedback = new TMFeedbackImmediate(handler);
		feedback.requestGeneralFeedback(latitude, longitude);
	}
}
