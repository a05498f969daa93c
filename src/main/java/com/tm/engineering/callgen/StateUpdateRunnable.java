/*
 * Applies one TestStates value to the call generator's progress bar on the UI thread. STARTED and
 * IN_PROGRESS stop the countdown and make the bar blink. WAITING, STOPPED and COMPLETED restart
 * the countdown through updateProgress. Any other value, such as IDLE, hides the bar and
 * separator.
 */
package com.tm.engineering.callgen;

import android.view.View;

import com.tm.engineering.misc.TestStates;

final class StateUpdateRunnable
		implements
			Runnable {

	final CallgeneratorActivity	activity;
	final int									state;

	StateUpdateRunnable(CallgeneratorActivity activity, int state) {
		this.activity = activity;
		this.state = state;
	}

	@Override
	public final void run() {
		// The bar and separator are shown first and the summary is cleared, so only the default
		// case leaves them hidden.
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.separator.setVisibility(View.VISIBLE);
		activity.progressBar.setSummary("");

		switch (state) {
			case TestStates.STARTED :
				activity.handler.removeMessages(0);
				activity.progressBar.setTitle("Started");
				activity.progressBar.completeAndBlink();
				break;
			case TestStates.WAITING :
				activity.progressBar.clearAnimation();
				activity.progressBar.setTitle("Wait for next sequence");

				activity.updateProgress();
				break;
			case TestStates.IN_PROGRESS :

				activity.handler.removeMessages(0);
				activity.progressBar.setTitle("In Progress");
				activity.progressBar.setSummary("Call initiated");
				activity.progressBar.completeAndBlink();
				break;

			case TestStates.STOPPED :
			case TestStates.COMPLETED :
				activity.progressBar.clearAnimation();
				activity.progressBar.setTitle("Wait for next sequence");
				activity.updateProgress();
				break;
			default :
				activity.handler.removeMessages(0);
				activity.progressBar.clearAnimation();
				activity.progressBar.setVisibility(View.GONE);
				activity.separator.setVisibility(View.GONE);

		}
	}
}
