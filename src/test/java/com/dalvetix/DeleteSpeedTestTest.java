package com.dalvetix;

import static com.dalvetix.StoredTests.store;
import static com.dalvetix.StoredTests.storedTimes;
import static com.dalvetix.StoredTests.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.tm.Harness;
import com.tm.R;
import com.tm.database.DialogHelper;
import com.tm.map.SpeedTestOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Deleting one result, from a long tap on its history row or from its map marker's card,
 * removes just that row from the Speedtest table; the list, the markers and what the map's menu
 * redraws follow.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteSpeedTestTest {

    @Test
    public void oneResultIsDeletedFromListOrMarker() throws Exception {
        store(1700000000000L, "wlan", "HomeNet", 20000, 5000, 25.0, 52.52, 13.405);
        store(1700000300000L, "wlan", "Office", 30000, 9000, 15.0, 50.11, 8.68);
        store(1700000600000L, "mobile", "LTE", 8000, 2000, 40.0, 48.137, 11.575);

        // List: a long tap on the middle row asks, OK deletes it.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = controller.get();
        Harness.idle(100);
        ListView list = history.listView;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        DialogHelper.getDialog().findViewById(R.id.button_ok_main).performClick();
        assertArrayEquals(new long[] { 1700000600000L, 1700000000000L }, storedTimes());
        assertEquals(2, history.adapter.getCount());

        // Map: the newest test's card has a delete button; after the question it is gone.
        controller.pause().stop();
        Intent fromRow = new Intent(history, HistoryMapActivity.class).putExtra("date", 1700000600000L);
        HistoryMapActivity map = Robolectric.buildActivity(HistoryMapActivity.class, fromRow).setup().get();
        Harness.idle(100);
        MapView mapView = (MapView) ((ViewGroup) map.findViewById(R.id.mapViewLayout)).getChildAt(0);
        Point munich = mapView.getProjection().toPixels(new GeoPoint(48137000, 11575000), null);
        HistoryMapActivityTest.tap(mapView, munich.x, munich.y - 2);
        View delete = mapView.findViewById(R.id.delete_icon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        DialogHelper.getDialog().findViewById(R.id.button_ok_main).performClick();
        Harness.idle(100);
        assertArrayEquals(new long[] { 1700000000000L }, storedTimes());
        assertEquals(1, markers(mapView).size());
        // What the menu redraws no longer holds the deleted test.
        map.findViewById(R.id.openMenu).performClick();
        withText(map.getWindow().getDecorView(), "All tests").performClick();
        assertEquals(1, markers(mapView).size());

        // Back in the history, the list is read again.
        controller.restart().start().resume();
        Harness.idle(100);
        assertEquals(1, history.adapter.getCount());
    }

    private static SpeedTestOverlay markers(MapView mapView) {
        for (Object overlay : mapView.getOverlays()) {
            if (overlay instanceof SpeedTestOverlay) {
                return (SpeedTestOverlay) overlay;
            }
        }
        return null;
    }
}
