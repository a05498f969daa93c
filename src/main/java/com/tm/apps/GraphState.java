/*
 * Holds drawing state for one graph: a Path created in the constructor, a scale fixed at
 * construction, and a tag, offset and count that callers set and read back.
 */
package com.tm.apps;

import android.graphics.Path;

public final class GraphState
{
	private final Path path;
	private Integer tag;
	private float scale;
	private int offset;
	private int count;

	public GraphState(float s)
	{
		this.path = new Path();
		this.scale = s;
	}

	public final Integer getTag()
	{
		return tag;
	}

	public final void setCount(int i)
	{
		this.count = i;
	}

	public final void setTag(Integer tag)
	{
		this.tag = tag;
	}

	public final float getScale()
	{
		return scale;
	}

	public final void setOffset(int i)
	{
		this.offset = i;
	}

	public final int getCount()
	{
		return count;
	}

	public final int getOffset()
	{
		return offset;
	}
}
