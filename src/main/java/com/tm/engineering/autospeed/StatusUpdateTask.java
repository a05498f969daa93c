/*
 * Applies one status value to the activity's progress row on the UI thread. STARTED and
 * IN_PROGRESS stop the refresh loop and blink the bar. STOPPED, COMPLETED and ENABLED restart the
 * countdown through refreshProgress. Any other status stops the loop and hides both the bar and
 * the separator.
 */
package com.tm.engineering.autospeed;

import android.view.View;

import com.tm.autotest.AutoTestKind;
import com.tm.autotest.AutoTask;
import com.tm.engineering.misc.TestStates;

final class StatusUpdateTask implements Runnable {

	final int status;
	final AutomaticSpeedTestActivity activity;
	final AutoTask task;

	StatusUpdateTask(final AutomaticSpeedTestActivity activity, final int status, final AutoTask task){
		this.activity = activity;
		this.status = status;
		this.task = task;
	}

	public final void run() {
		String mode;

		// The row is made visible first, and only the default branch hides it again.
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.separator.setVisibility(View.VISIBLE);

		activity.progressBar.setSummary("");
		switch (status) {
			case TestStates.STARTED:
				activity.handler.removeMessages(0);
				activity.progressBar.setTitle("Started");
				activity.progressBar.completeAndBlink();
				break;
			case TestStates.IN_PROGRESS:
				mode = "";

				activity.handler.removeMessages(0);
				activity.progressBar.setTitle("In Progress");

				// A negative runIndex leaves the summary empty. Otherwise runIndex is used as an
				// ordinal of AutoTestKind, so the order of that enum decides which label is shown.
				if (task != null && task.runIndex >= 0) {
					switch (AutoTestKind.values()[task.runIndex]) {
						case PING_ICMP:
							mode = "Ping (ICMP)";
							break;
						case PING_HTTP:
							mode = "Ping (HTTP)";
							break;
						case DOWNLOAD:
							mode = "Download";
							break;
						case UPLOAD:
							mode = "Upload";
							break;
						case WEBSITE:
							mode = "WebsiteTest";
							break;
						case VIDEO:
							mode = "VideoTest";
							break;
						default:
							mode = "";
							break;
					}
				}

				activity.progressBar.setSummary(mode);
				activity.progressBar.completeAndBlink();
				break;
			case TestStates.STOPPED:
			case TestStates.COMPLETED:
			case TestStates.ENABLED:
				activity.progressBar.clearAnimation();
				activity.progressBar.setTitle("Wait for next sequence");

				// refreshProgress then keeps re-posting itself every second.
				activity.refreshProgress();
				break;
			default:
				activity.handler.removeMessages(0);
				activity.progressBar.clearAnimation();
				activity.progressBar.setVisibility(View.GONE);
				activity.separator.setVisibility(View.GONE);
				break;
		}
	}
}
