package com.zalrerix.monitoring;

/**
 * Brings the TM+ widgets' call and SMS rows up to date, as the service does in TM+ mode.
 */
public final class TmPlusSync {

	private TmPlusSync() {
	}

	public static void update() {
		CoreMediator.getInstance().sendCallUpdate();
		CoreMediator.getInstance().sendSmsUpdate();
	}
}
