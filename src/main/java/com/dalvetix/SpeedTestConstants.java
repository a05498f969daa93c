/*
 * Ping command parts, with the host read from the speed-test config once at class initialization,
 * and descending thresholds ending at 0.
 */
package com.dalvetix;

import com.zalrerix.monitoring.CoreMediator;

public interface SpeedTestConstants {
	public static final String[] PING_COMMANDS = new String[] { "ping", "-c 5",
			CoreMediator.getConfig().getSpeedTestConfig().getPingIcmpUrl() };
	
	public static final int[] LEVEL_THRESHOLDS = new int[] { 54000,
		18000,
		6000,
		2000,
		1000,
		500,
		0,
		};

}
