package com.tm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetix.HistoryActivity;
import com.dalvetix.HistoryMapActivity;
import com.dalvetix.SpeedTestResult2;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.tm.Harness;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The map's other marker popups: a stored speed test's result with share and delete icons, the
 * history opened from it and the delete that takes the marker away; a connection's route line
 * from the user's place and its process card.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPopupsTest {

	@Test
	public void speedTestAndConnectionPopups() throws Exception {
		StandInServer server = Harness.startServer();
		NetworkMonitor engine = Harness.startMonitoring();
		Location here = new Location("network");
		here.setLatitude(48.1);
		here.setLongitude(11.6);
		here.setTime(System.currentTimeMillis());
		Context context = CoreMediator.getContext();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", here);
		engine.onLocationChanged(here);
		SpeedTestResult2 test = new SpeedTestResult2();
		test.setDate(System.currentTimeMillis() - 60000);
		test.setLatitude(48.1005);
		test.setLongitude(11.6005);
		test.setSpeed(12000);
		test.setNetworkName("Op A");
		CoreMediator.getMonitor().insertSpeedtest(test);

		HistoryMapActivity history = Robolectric.buildActivity(HistoryMapActivity.class,
				new Intent(context, HistoryMapActivity.class)).setup().get();
		MapView mapView = (MapView) ((ViewGroup) history.findViewById(ResourceIds.mapViewLayout)).getChildAt(0);
		tap(mapView, find(mapView, SpeedTestOverlay.class), 16);
		View result = mapView.getChildAt(0);
		View bar = mapView.getChildAt(1);
		assertEquals(View.VISIBLE, bar.findViewById(ResourceIds.twitter_icon).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(ResourceIds.delete_icon).getVisibility());
		result.performClick();
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(test.getTimestamp(), opened.getLongExtra("time", 0));
		assertTrue(opened.getBooleanExtra("toogle", false));

		bar.findViewById(ResourceIds.delete_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.button_ok_main).performClick();
		Harness.idle(100);
		assertEquals(0, CoreMediator.getInstance().getSpeedTestResults().length);
		assertEquals(null, find(mapView, SpeedTestOverlay.class));

		// a connection (placed where its server is) gets a route line from here and a card
		ConnectionInfo connection = (ConnectionInfo) ProcNetParser.readConnections("tcp").get(0);
		connection.setRxRate(48.1004);
		connection.setTxRate(11.6004);
		connection.setPackageName("com.example.app");
		connection.setIcon(history.getResources().getDrawable(Drawable2.marker_default));
		List<ConnectionInfo> connections = new ArrayList<ConnectionInfo>();
		connections.add(connection);
		MapMarker marker = new MapMarker();
		marker.setLevel(2);
		IncidentMapOverlay overlay = new IncidentMapOverlay(history);
		overlay.refresh();
		overlay.loadIncidents(connections, Drawable2.icon, marker);
		mapView = (MapView) ((ViewGroup) history.findViewById(ResourceIds.mapViewLayout)).getChildAt(0);
		assertTrue(find(mapView, RouteOverlay.class) != null);
		tap(mapView, find(mapView, PlainOverlay.class), 8);
		assertEquals("com.example.app", ((TextView) mapView.getChildAt(0).findViewById(ResourceIds.date1)).getText().toString());
		server.stop();
	}

	private static Overlay find(MapView mapView, Class<? extends Overlay> type) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (type.isInstance(overlay)) {
				return overlay;
			}
		}
		return null;
	}

	/** Taps the overlay's first marker, lift pixels above its point. */
	private static void tap(MapView mapView, Overlay overlay, int lift) {
		Point at = mapView.getProjection().toPixels(((OverlayItem) ((ItemOverlay) overlay).items.get(0)).getPoint(), null);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - lift, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y - lift, 0));
	}
}
