/*
 * Immutable name, icon and detail of an app for traffic rows; the name-only constructor leaves
 * icon and detail null, which TrafficRow's getters pass through.
 */
package com.tm.traffic;

import android.graphics.drawable.Drawable;

public final class AppEntry
{
	private final Drawable icon;
	private final String name;
	private final String detail;

	public AppEntry(String name)
	{
		this(name, null, null);
	}

	public AppEntry(String name, Drawable icon, String detail)
	{
		this.name = name;
		this.icon = icon;
		this.detail = detail;
	}

	public final String getName()
	{
		return name;
	}

	public final String getDetail()
	{
		return detail;
	}

	public final Drawable getIcon()
	{
		return icon;
	}

}
