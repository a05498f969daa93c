package com.dalvetix;

import static com.dalvetix.StoredTests.pump;
import static com.dalvetix.StoredTests.store;
import static com.dalvetix.StoredTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.tm.Harness;
import com.tm.R;
import com.tm.database.DialogHelper;
import com.tm.map.SpeedTestOverlay;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The map of the stored tests. Opened as What's New opens it with nothing stored, it says
 * so; opened from a history row's location it shows every test as a marker, centred on that row's
 * test; a marker's card leads back to that test in the history; the menu redraws, centres on the
 * current location and shares the newest test with its short map link.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryMapActivityTest {

    @Test
    public void storedTestsAsMarkersWithMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HistoryMapActivity.class, new Intent(app, HistoryMapActivity.class)).setup();
        AlertDialog empty = DialogHelper.getDialog();
        assertTrue(withText(empty.getWindow().getDecorView(), "No speed tests stored yet.") != null);
        empty.findViewById(R.id.button_ok_main).performClick();
        assertTrue(!empty.isShowing());

        StandInServer server = Harness.startServer();
        CoreMediator.getConfig().setValue("core.url.shorten", server.baseUrl());
        store(1700000000000L, "wlan", "HomeNet", 20000, 5000, 25.0, 52.52, 13.405);
        store(1700000600000L, "mobile", "LTE", 8000, 2000, 40.0, 48.137, 11.575);

        // History row 2 (the older test): details, then its location opens the map.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Harness.idle(100);
        ListView list = history.listView;
        list.performItemClick(list.getChildAt(1), 1, 1);
        Harness.idle(100);
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.location_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(1700000000000L, opened.getLongExtra("date", 0));

        HistoryMapActivity map = Robolectric.buildActivity(HistoryMapActivity.class, opened).setup().get();
        Harness.idle(100);
        MapView mapView = mapView(map);
        SpeedTestOverlay markers = markers(mapView);
        assertEquals(2, markers.size());
        Point berlin = mapView.getProjection().toPixels(new GeoPoint(52520000, 13405000), null);
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), berlin);

        // A tap on the marker shows its card; the card opens that test in the history, opened.
        tap(mapView, berlin.x, berlin.y - 2);
        assertTrue(mapView.getChildCount() == 2);
        mapView.getChildAt(0).performClick();
        Intent back = shadowOf(map).getNextStartedActivity();
        HistoryActivity shown = Robolectric.buildActivity(HistoryActivity.class, back).setup().get();
        Harness.idle(500);
        View row = shown.listView.getChildAt(1 - shown.listView.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.expanded_history_layout).getVisibility());

        // Menu: redraw puts a new marker layer; centre rebuilds the map on the current location.
        View decor = map.getWindow().getDecorView();
        map.findViewById(R.id.openMenu).performClick();
        withText(decor, "All tests").performClick();
        assertNotSame(markers, markers(mapView));
        assertEquals(2, markers(mapView).size());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.0);
        here.setLongitude(-3.7);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        withText(decor, "My location").performClick();
        Harness.idle(100);
        MapView rebuilt = mapView(map);
        assertNotSame(mapView, rebuilt);
        assertEquals(2, markers(rebuilt).size());
        assertEquals(new Point(rebuilt.getWidth() / 2, rebuilt.getHeight() / 2),
                rebuilt.getProjection().toPixels(new GeoPoint(40000000, -3700000), null));

        // Share: the newest test as text with the stand-in's short link.
        withText(decor, "Share").performClick();
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("My internet connection is faster than average:")
                && text.contains("Download: 8") && text.endsWith(" " + server.baseUrl() + "/s/1"));
    }

    private static MapView mapView(HistoryMapActivity map) {
        return (MapView) ((ViewGroup) map.findViewById(R.id.mapViewLayout)).getChildAt(0);
    }

    private static SpeedTestOverlay markers(MapView mapView) {
        for (Object overlay : mapView.getOverlays()) {
            if (overlay instanceof SpeedTestOverlay) {
                return (SpeedTestOverlay) overlay;
            }
        }
        return null;
    }

    static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
