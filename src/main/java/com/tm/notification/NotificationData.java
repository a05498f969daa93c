/*
 * Holds what a notification shows: title, text, id and the activity opened on tap, defaulting to
 * empty strings and id 1. The constructor takes context and resources from CoreMediator before any
 * subclass constructor runs, so subclasses can load strings at once.
 */
package com.tm.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;

import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;

public class NotificationData {
	Class targetClass;
	String title;
	String text;
	int notificationId;
	Context context;
	Resources resources;

	NotificationData() {
		title = "";
		text = "";
		notificationId = 1;
		context = CoreMediator.getContext();
		resources = context.getResources();
	}

	/**
	 * Subclasses return their own sound preference; callers add DEFAULT_SOUND only when this is
	 * true.
	 */
	boolean shouldPlaySound() {
		return false;
	}

	/**
	 * A notification with the icon, ticker, title, text and tap intent, posted on the app's
	 * channel.
	 */
	public static Notification build(Context context, int icon, CharSequence ticker, CharSequence title,
			CharSequence text, PendingIntent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The "tm" channel is registered on every call, so callers need no separate channel setup
		// before building.
		manager.createNotificationChannel(new NotificationChannel("tm", context.getString(StringIds.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(context, "tm").setSmallIcon(icon).setTicker(ticker).setContentTitle(title)
				.setContentText(text).setContentIntent(intent).setWhen(System.currentTimeMillis()).build();
	}
}
