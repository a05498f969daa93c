/*
 * Turns usage readings into limit notifications. onData maps the type to a data (1 to 4), voice (5
 * to 8) or SMS (9 to 12) object whose constructor picks the wording, then posts it with the type
 * as its id, so each limit type shows at most one notification; other types are ignored.
 */
package com.tm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrerix.monitoring.DataListener;
import com.tm.resources.Drawable2;
import com.tm.resources.StringIds;

public final class NotificationDispatcher implements DataListener {

	private final Context context;

	public NotificationDispatcher(Context context) {
		this.context = context;
	}

	@Override
	public final void onData(long value, int type) {
		LimitNotificationData notificationData = null;

		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
			notificationData = new DailyLimitNotification(type, value);
			break;

		case 5:
		case 6:
		case 7:
		case 8:
			notificationData = new VoiceLimitNotification(type, value);
			break;

		case 9:
		case 10:
		case 11:
		case 12:
			notificationData = new SmsLimitNotification(type, value);
			break;

		default:
			break;
		}

		if (notificationData != null) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT makes all limit notifications share one
			// PendingIntent. The limit classes always set targetClass to UsageActivity, so the
			// null branch is not reached for the mapped types.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					(notificationData.targetClass != null) ? new Intent(
							notificationData.context,
							notificationData.targetClass) : null,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification notification = NotificationData.build(context, Drawable2.ic_stat_limit,
					context.getResources().getString(StringIds.app_name),
					notificationData.title, notificationData.text, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (notificationData.shouldPlaySound()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			mNotificationManager.notify(notificationData.notificationId,
					notification);
		}

	}

}
