/*
 * Static lookups that resolve the feedback slide animations to integer anim ids at run time. Each
 * call gets the ResourceResolver for the given context and asks for one named anim resource, so a
 * name with no matching resource yields whatever getAnimId returns for it.
 */
package com.soldetra.fb.resource;

import android.content.Context;

import com.soldetra.common.ResourceResolver;

public class AnimResources {

	public static int slideInFromLeftAnimId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getAnimId("soldetra_fb_slide_in_from_left");
	}

	public static int slideOutToRightAnimId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getAnimId("soldetra_fb_slide_out_from_right");
	}

	public static int slideInFromRightAnimId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getAnimId("soldetra_fb_slide_in_from_right");
	}

	public static int slideOutToLeftAnimId(Context context) {
		ResourceResolver r = ResourceResolver.getInstance(context);
		return r.getAnimId("soldetra_fb_slide_out_from_left");
	}
}
