package com.dalvetix;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.MapActivity;
import com.tm.R;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;
import com.tm.map.MapMenuItem;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the stored speed test results as markers on a map. A marker's card can share the result,
 * delete it or open it in the history. Started with the extra "date" (a result's timestamp), the
 * map centres on that result. The map menu switches satellite view, redraws all results, centres
 * on the current location and shares the newest result.
 */
public class HistoryMapActivity extends MapActivity implements Handler.Callback {

    private IncidentMapOverlay overlay;

    /**
     * The stored results, newest first. The menu's listeners hold this same list.
     */
    private List points;

    private MapMarker marker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_speed_test_mapview);

        overlay = new IncidentMapOverlay(this);
        overlay.refresh();
        // A marker deleted on the map sends 500 here.
        IncidentMapOverlay.setHandler(new Handler(this));

        points = new ArrayList(Arrays.asList(CoreMediator.getInstance().getSpeedTestResults()));
        marker = new MapMarker();
        marker.enableShare();
        marker.enableDelete();
        marker.enableHistory();
        redrawPoints(points, overlay, marker);

        long date = getIntent().getLongExtra("date", 0);
        for (Object point : points) {
            SpeedTestResult2 test = (SpeedTestResult2) point;
            if (test.getTimestamp() == date) {
                Location location = new Location("");
                location.setLatitude(test.getLatitude());
                location.setLongitude(test.getLongitude());
                overlay.centerOn(location);
            }
        }

        List menu = new ArrayList();
        MapMenuItem btnSatellite = new MapMenuItem();
        btnSatellite.setTitle(getString(StringIds.radioopt_speedo_map_satellite));
        btnSatellite.setIconResource(Drawable2.icon_map_satellite);
        btnSatellite.setClickListener(new MapToggleListener(this, overlay));
        menu.add(btnSatellite);

        MapMenuItem btnAll = new MapMenuItem();
        btnAll.setTitle(getString(StringIds.radioopt_speedo_map_selection_all));
        btnAll.setIconResource(Drawable2.marker_default);
        btnAll.setClickListener(new MapRedrawListener(this, overlay, points, marker));
        menu.add(btnAll);

        MapMenuItem btnCenter = new MapMenuItem();
        btnCenter.setTitle(getString(R.string.radioopt_speedo_map_center));
        btnCenter.setIconResource(Drawable2.ic_menu_me);
        btnCenter.setClickListener(new MapCenterListener(this, overlay, points, marker));
        menu.add(btnCenter);

        MapMenuItem btnShare = new MapMenuItem();
        btnShare.setTitle(getString(StringIds.radioopt_gui_statstmspeedtestsummary_share));
        btnShare.setIconResource(Drawable2.ic_menu_social);
        btnShare.setClickListener(new MapShareListener(this, overlay, points, marker));
        menu.add(btnShare);
        overlay.showMenu(menu);

        if (points.isEmpty()) {
            DialogOptions options = new DialogOptions();
            options.setTitle(getString(StringIds.radioopt_speedo_history_title));
            options.setMessage(getString(StringIds.radioopt_speedo_history_empty));
            options.setPositiveListener(new MapResetListener(this));
            DialogHelper.showDialog(this, options);
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * 500: a result was deleted from its marker; the list is read again and drawn without it, so
     * that redraw and share no longer see it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 500) {
            points.clear();
            points.addAll(Arrays.asList(CoreMediator.getInstance().getSpeedTestResults()));
            redrawPoints(points, overlay, marker);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IncidentMapOverlay.setHandler(null);
        overlay.clearOverlays();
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
