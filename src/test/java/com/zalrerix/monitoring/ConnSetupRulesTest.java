package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.tm.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection-setup rules: without a connection no request is made but the test is still
 * recorded, as not connected (connection state 2); it does not resolve an open incident; and the
 * next test waits a full hour.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnSetupRulesTest {

	@Test
	public void offlineTestIsRecordedHourly() throws Exception {
		Harness.startServer();
		shadowOf((ConnectivityManager) CoreMediator.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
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
		incident.setLatitude(48.137);
		incident.setLongitude(11.575);
		incident.setBegin(System.currentTimeMillis());
		engine.getEventSummary().addTicket(incident);

		Harness.idle(31 * 60 * 1000L);
		assertEquals(1, NetworkMonitor.getSetupTestCount());
		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		assertTrue(report.toString(), report.indexOf("conn{v{1}env{") > 0 && report.indexOf("#2#2#") > 0);
		assertEquals(0, incident.getStatus());

		Harness.idle(58 * 60 * 1000L);
		assertEquals(1, NetworkMonitor.getSetupTestCount());
		Harness.idle(2 * 60 * 1000L);
		assertEquals(2, NetworkMonitor.getSetupTestCount());
	}
}
