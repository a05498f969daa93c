/*
 * Notified by CoreCallback when the core starts (onEnabled) or stops (onDisabled).
 */
package com.tm.corelib;

public interface StateListener {

	public void onEnabled();
	public void onDisabled();
}
