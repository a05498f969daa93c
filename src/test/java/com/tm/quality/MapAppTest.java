package com.tm.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coordinates of an own incident's details and of a new ticket open in an outside map
 * app (a geo view intent sent through an immutable PendingIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class MapAppTest {

	@Test
	public void coordinatesOpenInMapApp() throws Exception {
		Harness.startServer();
		NetworkMonitor engine = Harness.startMonitoring();
		Context context = CoreMediator.getContext();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("26201");
		LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		Location here = new Location("network");
		here.setLatitude(52.5200066);
		here.setLongitude(13.404954);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation("network", here);
		engine.onLocationChanged(here);
		Incident own = new Incident();
		own.setLatitude(48.1234567);
		own.setLongitude(-0.5);
		own.setBegin(System.currentTimeMillis());
		own.setComment("");
		engine.getEventSummary().addTicket(own);

		QualityUserFeedback map = Robolectric.buildActivity(QualityUserFeedback.class).setup().get();
		TextView headline = (TextView) map.findViewById(ResourceIds.txtHeadline);
		for (int i = 0; i < 400 && headline.getText().length() == 0; i++) {
			Thread.sleep(25);
			Harness.idle(10);
		}
		map.findViewById(ResourceIds.my_incidents).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.incident).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.location_value).performClick();
		assertMapOpened("geo:0,0?q=48.1234567,-0.5");

		map.findViewById(ResourceIds.new_failure).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.location_value).performClick();
		assertMapOpened("geo:0,0?q=52.5200066,13.404954");
	}

	private static void assertMapOpened(String uri) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(intent != null);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
		// sent through an immutable PendingIntent, as apps targeting Android 12 and later must
		PendingIntent sent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertTrue(sent != null && shadowOf(sent).isImmutable());
	}
}
