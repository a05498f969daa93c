/*
 * Callback contract with added and removed notifications that carry Integer arrays, plus a plain
 * update notification.
 */
package com.tm.background;

public interface ProcessListener{
	public abstract void onAdded(Integer[] integers);

	public abstract void onRemoved(Integer[] integers);

	public abstract void onUpdate();
}
