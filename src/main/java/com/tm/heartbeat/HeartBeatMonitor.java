package com.tm.heartbeat;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;

/**
 * Switches the app between full monitoring (TMService) and heartbeat mode (HBService). The server
 * orders the switch with one of two command ids, sent where a config id would be.
 */
public final class HeartBeatMonitor {

	/** Command id: monitor no more, only send heartbeats. */
	static final long ACTION_HEARTBEAT_ON = 1992022803L;
	/** Command id: back to full monitoring. */
	static final long ACTION_HEARTBEAT_OFF = 1992022804L;

	private static HeartBeatMonitor instance;
	private final Context context;

	private HeartBeatMonitor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized HeartBeatMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new HeartBeatMonitor(context);
		}
		return instance;
	}

	public static boolean isKnownAction(long id) {
		return id == ACTION_HEARTBEAT_ON || id == ACTION_HEARTBEAT_OFF;
	}

	public static void handleCommand(Context context, long id) {
		if (id == ACTION_HEARTBEAT_ON) {
			getInstance(context).switchToHeartBeat();
		} else if (id == ACTION_HEARTBEAT_OFF) {
			PrefStore.setHeartBeatState(false);
			context.stopService(new Intent(context, HBService.class));
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(HBService.wakeUp(context));
			CoreMediator.getInstance().startService();
		}
	}

	/**
	 * Stops the monitoring service and keeps only the heartbeat service running, also after the
	 * next start of the app.
	 */
	public final void switchToHeartBeat() {
		PrefStore.setHeartBeatState(true);
		// The monitoring service's 3-hour tick (CoreMediator.scheduleAlarm) goes with it; the
		// service sets it again when it comes back.
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(CoreMediator.getTickAlarm(context));
		context.stopService(new Intent(context, TMService.class));
		context.startService(new Intent(context, HBService.class));
	}
}
