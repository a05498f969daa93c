/*
 * Callback for a new integer state and for a reset event.
 */
package com.zalrerix.monitoring;

public interface StateListener {
	public void onStateChange(int newState);
	public void onReset();
}
