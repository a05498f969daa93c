/* Stand-in for the analytics SDK's tracker (imported as com.tracking.analytics.AnalyticsTracker and com.vendor.analytics.AnalyticsTracker; not served by any registry here): screen start/stop hooks that send and record nothing. */
package com.tracking.analytics;

import android.app.Activity;

public class AnalyticsTracker {

	/** A tracked screen came to the front. Nothing is sent anywhere. */
	public static void onResume(Activity activity) {
	}

	/** A tracked screen left the front. Nothing is sent anywhere. */
	public static void onPause(Activity activity) {
	}
}
