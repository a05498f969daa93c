/*
 * Worker-thread body started by startLoading; it only calls loadProcesses on the activity.
 */
package com.tm.taskmanager;

final class LoadProcessesRunnable implements Runnable {

	final TaskManagerActivity activity;

	LoadProcessesRunnable(final TaskManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadProcesses();
	}
}
