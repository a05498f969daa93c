/*
 * Maps the feedback screens' view names to view ids by looking each name up through the
 * ResourceResolver for the supplied context. The methods keep no state and do not depend on one
 * another, so they can be called in any order. Each call repeats the resolver fetch and the name
 * lookup, so code that needs an id many times can keep the returned value.
 */
package com.soldetra.fb.resource;

import android.content.Context;

import com.soldetra.common.ResourceResolver;

public class IdResources {

	/**
	 * The name must match a view id declared in the layouts; the returned value is whatever getId
	 * yields for that name.
	 */
	public static int replyListId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_reply_list");
	}

	public static int replyContentId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_reply_content");
	}

	public static int conversationContactEntryId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_conversation_contact_entry");
	}

	public static int backId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_back");
	}

	public static int sendId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_send");
	}

	public static int replyDateId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_reply_date");
	}

	public static int replyContentLeftId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_reply_content_left");
	}

	public static int replyContentRightId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_reply_content_right");
	}

	public static int saveId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_save");
	}

	public static int contactInfoId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_contact_info");
	}

	/**
	 * Uses the same name string as StringResources.contactUpdateAtStringId, but this looks up a
	 * view id, not a string.
	 */
	public static int contactUpdateAtId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_contact_update_at");
	}

	public static int conversationLogoId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getId("soldetra_fb_conversation_soldetra_logo");
	}

}
