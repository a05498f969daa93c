package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tm.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * An hour after the last one the engine's cycle runs a connection-setup test against the
 * test server; its result (message 322) becomes a ConnectTest row and a "ConnSetups" report line,
 * and a successful test on mobile data resolves an open incident of type 3 nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnSetupTest {

	@Test
	public void hourlyTestIsStoredReportedAndResolvesTheIncident() throws Exception {
		StandInServer server = Harness.startServer();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.137);
		here.setLongitude(11.575);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		NetworkMonitor engine = Harness.startMonitoring();
		Incident incident = new Incident();
		incident.setTicketId("t-3");
		incident.setType(3);
		incident.setComment("no connection");
		incident.setLatitude(48.138);
		incident.setLongitude(11.576);
		incident.setBegin(System.currentTimeMillis());
		engine.getEventSummary().addTicket(incident);

		// the first test is due 30 minutes after the start
		Harness.idle(31 * 60 * 1000L);
		for (int waited = 0; NetworkMonitor.getSetupTestCount() == 0 && waited < 60; waited++) {
			Thread.sleep(1000);
			Harness.idle(1000);
		}
		server.stop();

		assertEquals(1, NetworkMonitor.getSetupTestCount());
		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		assertTrue(report.toString(), report.indexOf("ConnSetups{v{10}url{" + server.baseUrl() + "/favicon.ico}conn{v{1}") >= 0);
		assertEquals(1, incident.getStatus());
	}
}
