package com.tm.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.tm.Harness;
import com.tm.map.MonitoringItemOverlay;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.NetworkMonitor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The incident map, opened from the quality overview, shows the incidents the server knows
 * near the user; a marker's popup shows the incident and its comments and takes a new comment;
 * "my incidents" lists the user's own tickets, shows their details and marks them resolved.
 * Back leaves the screen while the server has not answered, and closes the open menu first.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentMapTest {

	@Test
	public void incidentMapShowsIncidentsCommentsAndOwnTickets() throws Exception {
		StandInServer server = Harness.startServer();
		NetworkMonitor engine = Harness.startMonitoring();
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		Context context = CoreMediator.getContext();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
		Location here = new Location("network");
		here.setLatitude(48.1);
		here.setLongitude(11.6);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", here);
		engine.onLocationChanged(here);

		long now = System.currentTimeMillis();
		String comment = Base64.getEncoder().encodeToString("Weak indoors".getBytes("UTF-8"));
		Files.write(new File(server.dataDir(), "incidents.txt").toPath(), (
				"lat;lng;type;provider;begin;last;count;providerName;active;comments\n"
				+ "48.1;11.6;0;262001;" + (now - 7200000) + ";" + (now - 600000) + ";3;Op A;1;" + (now - 5000000) + ":" + comment + "\n"
				+ "48.103;11.605;2;262001;" + (now - 9000000) + ";" + (now - 8000000) + ";1;Op A;0;\n"
				+ "49.5;12.9;1;262001;" + (now - 3000000) + ";" + now + ";1;Op A;1;\n").getBytes("UTF-8"));
		Incident own = new Incident();
		own.setType(1);
		own.setBegin(now - 60000);
		own.setComment("");
		own.setLatitude(48.1);
		own.setLongitude(11.6);
		engine.getEventSummary().addTicket(own);
		waitFor(() -> incidentReports(server) == 1);

		// the overview's report row opens the map; Back leaves it while the server is silent
		QualityActivity overview = Robolectric.buildActivity(QualityActivity.class).setup().get();
		overview.findViewById(ResourceIds.new_failure).performClick();
		Intent open = shadowOf(overview).getNextStartedActivity();
		ServerSocket silent = new ServerSocket(0);
		CoreMediator.getConfig().setValue("core.url.fbk.Incident", "http://127.0.0.1:" + silent.getLocalPort());
		QualityUserFeedback waiting = Robolectric.buildActivity(QualityUserFeedback.class, open).setup().get();
		waiting.onBackPressed();
		assertTrue(waiting.isFinishing());
		CoreMediator.getConfig().setValue("core.url.fbk.Incident", server.baseUrl());

		QualityUserFeedback map = Robolectric.buildActivity(QualityUserFeedback.class, open).setup().get();
		TextView headline = (TextView) map.findViewById(ResourceIds.txtHeadline);
		waitFor(() -> headline.getText().toString().endsWith(": 2"));

		// the open menu is closed by Back, which then leaves the screen
		map.findViewById(ResourceIds.openMenu).performClick();
		map.onBackPressed();
		assertFalse(map.isFinishing());

		// the popup of the open no-coverage incident, its comment and a new comment
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(ResourceIds.mapViewLayout)).getChildAt(0);
		OverlayItem item = null;
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof MonitoringItemOverlay && ((OverlayItem) ((MonitoringItemOverlay) overlay).items.get(0))
					.getTitle().equals(String.valueOf(now - 7200000))) {
				item = (OverlayItem) ((MonitoringItemOverlay) overlay).items.get(0);
			}
		}
		Point at = mapView.getProjection().toPixels(item.getPoint(), null);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 16, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y - 16, 0));
		View summary = mapView.getChildAt(0);
		assertEquals(map.incidentTypes[0], ((TextView) summary.findViewById(ResourceIds.title)).getText().toString());
		assertEquals("Op A", ((TextView) summary.findViewById(ResourceIds.providerTxt)).getText().toString());
		summary.performClick();
		View expanded = mapView.getChildAt(1);
		TextView firstComment = (TextView) expanded.findViewById(ResourceIds.comment_0);
		waitFor(() -> firstComment.getText().toString().endsWith("\"Weak indoors\""));
		assertEquals(View.VISIBLE, expanded.getVisibility());
		((EditText) expanded.findViewById(ResourceIds.edit_comment)).setText("Same here");
		expanded.findViewById(ResourceIds.info_ok).performClick();
		waitFor(() -> incidentReports(server) == 2);

		// my incidents: the own ticket, its details, marked as resolved
		map.findViewById(ResourceIds.my_incidents).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.incident).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("48.1000, 11.6000", ((TextView) details.findViewById(ResourceIds.location_value)).getText().toString());
		details.findViewById(ResourceIds.button_ok_main).performClick();
		assertEquals(1, own.getStatus());
		assertEquals(1, ((Incident) engine.getEventSummary().getRecentTickets().get(0)).getStatus());
		waitFor(() -> incidentReports(server) == 3);

		map.onBackPressed();
		assertTrue(map.isFinishing());
		silent.close();
		server.stop();
	}

	/** Ticket reports arrive encrypted; their header names the incident store (type 4). */
	private static int incidentReports(StandInServer server) {
		int n = 0;
		for (StandInServer.Report report : server.reports()) {
			if ("04".equals(report.fields.get("10"))) {
				n++;
			}
		}
		return n;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			Harness.idle(10);
		}
		assertTrue(done.call());
	}
}
