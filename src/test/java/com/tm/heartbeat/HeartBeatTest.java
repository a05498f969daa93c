package com.tm.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tm.Harness;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

/**
 * The server's heartbeat command swaps the monitoring service for the heartbeat service, which
 * sends its short report, and the monitoring service's tick alarm goes with it; the opposite
 * command brings monitoring and its tick back.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

	@Test
	public void heartbeatModeComesAndGoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInServer server = Harness.startServer();
		Harness.startMonitoring();
		assertTrue(HeartBeatMonitor.isKnownAction(HeartBeatMonitor.ACTION_HEARTBEAT_ON));
		assertFalse(HeartBeatMonitor.isKnownAction(1992022801L));

		CoreMediator.getInstance().onConfigUpdate(HeartBeatMonitor.ACTION_HEARTBEAT_ON);
		assertTrue(PrefStore.isHeartBeatState());
		assertEquals(TMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent hb = shadowOf(app).getNextStartedService();
		while (hb != null && !HBService.class.getName().equals(hb.getComponent().getClassName())) {
			hb = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(HBService.class, hb).create().startCommand(0, 1);
		for (int i = 0; i < 50 && server.reports().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, server.reports().size());

		// The monitoring service's tick alarm is gone: firing what is scheduled starts no TMService.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarm.operation.send();
		}
		for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
			assertNotEquals(TMService.class.getName(), started.getComponent().getClassName());
		}

		// While in heartbeat mode a service start keeps to the heartbeat service.
		CoreMediator.getInstance().startService();
		assertEquals(HBService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		HeartBeatMonitor.handleCommand(app, HeartBeatMonitor.ACTION_HEARTBEAT_OFF);
		assertFalse(PrefStore.isHeartBeatState());
		Intent monitoring = shadowOf(app).getNextStartedService();
		assertEquals(TMService.class.getName(), monitoring.getComponent().getClassName());
		// The monitoring service, started as Android does, sets its tick again.
		Robolectric.buildService(TMService.class, monitoring).create().startCommand(0, 1);
		assertEquals(TMService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		server.stop();
	}
}
