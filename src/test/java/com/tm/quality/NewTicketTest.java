package com.tm.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * A new ticket from the incident map: a hint without SIM, a hint with a way to the
 * settings while GPS or Wi-Fi is off, the types the network state allows; the ticket is stored
 * and reported, and a second one within the hour, or one of a type still open, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTicketTest {

	@Test
	public void ticketIsCheckedStoredAndReported() throws Exception {
		StandInServer server = Harness.startServer();
		NetworkMonitor engine = Harness.startMonitoring();
		Context context = CoreMediator.getContext();
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location("network");
		here.setLatitude(48.1);
		here.setLongitude(11.6);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation("network", here);
		engine.onLocationChanged(here);
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		engine.onServiceStateChanged(inService);

		QualityUserFeedback map = Robolectric.buildActivity(QualityUserFeedback.class).setup().get();
		TextView headline = (TextView) map.findViewById(ResourceIds.txtHeadline);
		waitFor(() -> headline.getText().length() > 0);

		map.findViewById(ResourceIds.new_failure).performClick();
		assertEquals(map.getString(StringIds.radioopt_quality_incident_new_dialog_insert_sim), message());

		// with a SIM, GPS and Wi-Fi off: the hint names both and opens the location settings
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		map.findViewById(ResourceIds.new_failure).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("GPS\r\nWifi", ((TextView) hint.findViewById(ResourceIds.hint_content_2)).getText().toString());
		hint.findViewById(ResourceIds.button_ok_main).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(map).getNextStartedActivity().getAction());

		// in service, no fresh cell reading, mobile data connected: "no voice call" and "bad voice"
		Dialog ticket = ShadowDialog.getLatestDialog();
		Spinner types = (Spinner) ticket.findViewById(ResourceIds.type_value);
		SpinnerAdapter adapter = types.getAdapter();
		assertFalse(((IncidentTypeSpinnerAdapter) adapter).isEnabled(0));
		assertTrue(((IncidentTypeSpinnerAdapter) adapter).isEnabled(1));
		assertTrue(((IncidentTypeSpinnerAdapter) adapter).isEnabled(2));
		assertFalse(((IncidentTypeSpinnerAdapter) adapter).isEnabled(3));
		send(ticket, 2, "Crackling");
		waitFor(() -> incidentReports(server) == 1);
		Incident stored = (Incident) engine.getEventSummary().getRecentTickets().get(0);
		assertEquals(2, stored.getType());
		assertEquals("Crackling", stored.getComment());
		assertEquals(48.1, stored.getLatitude(), 1e-9);
		List<Incident> saved = new ArrayList<Incident>();
		CoreMediator.getMonitor().loadFeedbackTickets(saved);
		assertEquals(1, saved.size());
		assertEquals(map.getString(StringIds.radioopt_quality_incident_new_dialog_general_info), message());

		// another type within the hour is refused
		map.findViewById(ResourceIds.new_failure).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.button_cancel).performClick();
		send(ShadowDialog.getLatestDialog(), 1, "");
		assertEquals(map.getString(StringIds.radioopt_quality_incident_new_dialog_check_frequency), message());

		// with GPS and Wi-Fi on the ticket dialog opens at once; the open type is refused
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		map.findViewById(ResourceIds.new_failure).performClick();
		send(ShadowDialog.getLatestDialog(), 2, "");
		assertEquals(map.getString(StringIds.radioopt_quality_incident_new_dialog_check_type), message());
		Thread.sleep(500);
		assertEquals(1, incidentReports(server));
		assertEquals(1, engine.getEventSummary().getRecentTickets().size());
		server.stop();
	}

	private static void send(Dialog ticket, int type, String comment) {
		((Spinner) ticket.findViewById(ResourceIds.type_value)).setSelection(type);
		Harness.idle(100);
		((EditText) ticket.findViewById(ResourceIds.edit_comment)).setText(comment);
		ticket.findViewById(ResourceIds.button_ok_main).performClick();
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.dialog_message)).getText().toString();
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
