package com.dalvetix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.MapActivity;
import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the stored speed test results as markers on a map.
 */
public class HistoryMapActivity extends MapActivity implements Handler.Callback {

    private IncidentMapOverlay overlay;

    private MapMarker marker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_speed_test_mapview);

        overlay = new IncidentMapOverlay(this);
        overlay.refresh();

        // The result popups offer sharing, deleting and the result in the history list.
        marker = new MapMarker();
        marker.enableShare();
        marker.enableDelete();
        marker.enableHistory();
        IncidentMapOverlay.setHandler(new Handler(this));

        List points = Arrays.asList(CoreMediator.getInstance().getSpeedTestResults());
        redrawPoints(points, overlay, marker);
    }

    /**
     * Message 500: a result was deleted from its popup, so the stored ones are drawn again.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 500) {
            redrawPoints(Arrays.asList(CoreMediator.getInstance().getSpeedTestResults()), overlay, marker);
        }
        return false;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Draws the results as speed test markers (marker level 0).
     */
    final void redrawPoints(List points, IncidentMapOverlay overlay, MapMarker marker) {
        marker.setLevel(0);
        overlay.pause();
        overlay.loadIncidents(points, Drawable2.marker_default, marker);
    }

    /**
     * Rebuilds the map centred on the current location and draws the results again.
     */
    final void centerPoints(List points, IncidentMapOverlay overlay, MapMarker marker) {
        overlay.refresh();
        redrawPoints(points, overlay, marker);
    }

    /**
     * Shares the newest result, with its map link, as text.
     */
    final void sharePoints(List points, IncidentMapOverlay overlay, MapMarker marker) {
        if (points.size() > 0) {
            SpeedTestResult2 test = (SpeedTestResult2) points.get(0);
            Bundle extras = new Bundle();
            extras.putInt("com.tm.speedtest.dl.measure", test.getDownloadSpeed());
            extras.putInt("com.tm.speedtest.ul.measure", test.getUploadSpeed());
            extras.putInt("com.tm.speedtest.ping.measure", (int) SpeedTestHelper.getSpeedValue(test));
            extras.putInt("com.tm.speedtest.dl.feedback", test.getDownloadFeedback());
            extras.putInt("com.tm.speedtest.ul.feedback", test.getUploadFeedback());
            extras.putInt("com.tm.speedtest.ping.feedback", test.getPingFeedback());
            extras.putLong("com.tm.speedtest.time.timestamp", test.getTimestamp());
            extras.putDouble("com.tm.speedtest.location.latitude", test.getLatitude());
            extras.putDouble("com.tm.speedtest.location.longitude", test.getLongitude());
            extras.putString("com.tm.speedtest.network.info", SpeedTestHelper.getNetworkLabel(test));
            new SocialClickListener(new SpeedTestShare(extras)).onClick(null);
        }
    }
}
