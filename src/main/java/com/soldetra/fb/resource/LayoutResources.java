/*
 * Resolves the feedback layout names to layout ids through the ResourceResolver for the given
 * context. These cover two activity screens, a list item, a list header and a new-reply alert
 * dialog. Each method repeats the lookup on every call and caches nothing itself.
 */
package com.soldetra.fb.resource;

import android.content.Context;

import com.soldetra.common.ResourceResolver;

public class LayoutResources {

	public static int activityContactId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getLayoutId("soldetra_fb_activity_contact");
	}

	public static int activityConversationId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getLayoutId("soldetra_fb_activity_conversation");
	}

	public static int listItemId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getLayoutId("soldetra_fb_list_item");
	}

	public static int listHeaderId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getLayoutId("soldetra_fb_list_header");
	}

	/**
	 * The dialog layout is resolved like the others, so it needs a layout resource with exactly
	 * this name.
	 */
	public static int newReplyAlertDialogId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getLayoutId("soldetra_fb_new_reply_alert_dialog");
	}

}
