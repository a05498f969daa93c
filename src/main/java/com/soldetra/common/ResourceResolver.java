package com.soldetra.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds the app's resources by name, so the library needs no generated R class of its own. A name
 * the app does not define gives 0.
 */
public class ResourceResolver {
	private static ResourceResolver instance;

	private final Resources resources;
	private final String packageName;

	private ResourceResolver(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	/**
	 * The first call fixes the application context that every later lookup uses.
	 */
	public static synchronized ResourceResolver getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceResolver(context.getApplicationContext());
		}
		return instance;
	}

	private int getIdentifier(String name, String type) {
		return resources.getIdentifier(name, type, packageName);
	}

	public int getAnimId(String name) {
		return getIdentifier(name, "anim");
	}

	public int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public int getId(String name) {
		return getIdentifier(name, "id");
	}

	public int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public int getStringId(String name) {
		return getIdentifier(name, "string");
	}
}
