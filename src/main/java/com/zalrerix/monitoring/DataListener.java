/*
 * Callback that receives a timestamp together with a radio technology value.
 */
package com.zalrerix.monitoring;

public interface DataListener {
	void onData(long timestamp, int radioTech);
}
