/*
 * Posts a notification when an auto task stops with state RUN_CONDITION_FAILED, titled with the
 * task type plus " Failed" and carrying the task result as text. Only onTaskStopped acts; the
 * other callbacks do nothing. The context comes from CoreMediator once, at construction.
 */
package com.tm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tm.autotest.AutoTask;
import com.tm.autotest.TaskListener;
import com.tm.autotest.TaskState;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.Drawable2;
import com.tm.resources.StringIds;

public final class ConditionFailureNotifier implements TaskListener {
	Context context;

	public ConditionFailureNotifier() {
		context = CoreMediator.getContext();
	}

	// All notifiers do the same, so AutoTestController.addListener keeps only one of them however
	// often the screens schedule tasks.
	@Override
	public final boolean equals(Object o) {
		return o instanceof ConditionFailureNotifier;
	}

	@Override
	public final int hashCode() {
		// Every instance hashes alike, matching equals, so hash-based collections also treat all
		// notifiers as one.
		return ConditionFailureNotifier.class.hashCode();
	}

	@Override
	public final void onTaskAborted(AutoTask task) {
	}

	@Override
	public final void onTaskCompleted(AutoTask task) {
	}

	@Override
	public final void onTaskStarted(AutoTask task) {
	}

	@Override
	public final void onTaskStopped(AutoTask task) {
		if (task != null && task.state == TaskState.RUN_CONDITION_FAILED) {
			NotificationData data = new NotificationData();
			data.title = task.getType().toString() + " Failed";
			data.text = task.result.toString();
			data.targetClass = null;
			// A fixed id, so a new failure replaces the previous failure notification instead of
			// stacking.
			data.notificationId = 124;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The tap intent is null, so tapping opens nothing and the auto-cancel flag just
			// removes it. A plain NotificationData never asks for sound, so the sound branch is
			// not taken here.
			Notification notification = NotificationData.build(context, Drawable2.ic_stat_limit, context
					.getResources().getString(StringIds.app_name), data.title, data.text,
					null);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (data.shouldPlaySound()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			mNotificationManager.notify(data.notificationId, notification);
		}
	}
}
