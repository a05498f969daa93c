/*
 * Looks up feedback string resource ids by name through the ResourceResolver for the given
 * context, covering the contact update label and the notification ticker and content texts.
 */
package com.soldetra.fb.resource;

import android.content.Context;

import com.soldetra.common.ResourceResolver;

public class StringResources {

	public static int contactUpdateAtStringId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getStringId("soldetra_fb_contact_update_at");
	}

	public static int notificationTickerTextId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getStringId("soldetra_fb_notification_ticker_text");
	}

	/**
	 * Single and multiple message texts are separate resources, so a caller chooses between them
	 * rather than using one string for both.
	 */
	public static int notificationContentSingleMsgId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getStringId("soldetra_fb_notification_content_formatter_single_msg");
	}

	public static int notificationContentMultipleMsgId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getStringId("soldetra_fb_notification_content_formatter_multiple_msg");
	}
}
