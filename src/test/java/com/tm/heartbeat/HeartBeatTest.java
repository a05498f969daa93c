package com.tm.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import standin.StandInServer;

/**
 * The server's heartbeat command swaps the monitoring service for the heartbeat service, which
 * sends its short report; the opposite command brings monitoring back.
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

		// While in heartbeat mode a service start keeps to the heartbeat service.
		CoreMediator.getInstance().startService();
		assertEquals(HBService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		HeartBeatMonitor.handleCommand(app, HeartBeatMonitor.ACTION_HEARTBEAT_OFF);
		assertFalse(PrefStore.isHeartBeatState());
		assertEquals(TMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		server.stop();
	}
}
