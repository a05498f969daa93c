package com.tm.notification;

import android.content.Context;
import android.content.res.Resources;

import com.zalrerix.monitoring.CoreMediator;

public class NotificationData {
	Class targetClass;
	String title;
	String text;
	int notificationId;
	Context context;
	Resources resources;

	/**
	 * Subclass constructors read resources, which works because this constructor runs before their
	 * bodies.
	 */
	NotificationData() {
		title = "";
		text = "";
		notificationId = 1;
		context = CoreMediator.getContext();
		resources = context.getResources();
	}

	/**
	 * The default is silent. The limit subclasses override this from preferences.
	 */
	boolean shouldPlaySound() {
		return false;
	}

}
