/*
 * Resolves the feedback reply bubble backgrounds and the status-bar icon to drawable ids by name,
 * fetching the ResourceResolver for the given context on every call.
 */
package com.soldetra.fb.resource;

import android.content.Context;

import com.soldetra.common.ResourceResolver;

public class DrawableResources {

	public static int replyLeftBgId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getDrawableId("soldetra_fb_reply_left_bg");
	}

	public static int replyRightBgId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getDrawableId("soldetra_fb_reply_right_bg");
	}
	
	
	public static int statusbarIconId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getDrawableId("soldetra_fb_statusbar_icon");
	}
}
