/*
 * Fills the splash screen's progress bar one step every 10 ms for 100 steps on a background
 * thread, then starts the given intent from the activity.
 */
package com.tm.main;

import android.content.Intent;

final class ProgressThread extends Thread {
	final SplashScreenActivity activity;
	final Intent intent;

	ProgressThread(SplashScreenActivity splashScreenActivity, Intent intent) {
		this.activity = splashScreenActivity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		try {
			int progress = 0;
			while (progress < 100) {
				try {
					activity.progressBar.incrementProgressBy(1);
					sleep(10);
					progress++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		} finally {
			// Runs even when an interrupt ends the loop early, so the next screen still opens.
			activity.startActivity(intent);
		}
	}
}
