/*
 * Shows a details popup for a tapped speed test marker, found by the numeric id in the marker
 * title, and may add an options bar and a history link. The mode flags from ItemOverlay decide
 * which extras appear. Share or delete adds the MapUtils bar wired to a DeleteClickListener2 for
 * this result, and history makes the details view open the history screen.
 */
package com.tm.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.tm.resources.ResourceIds;
import com.dalvetix.SpeedTestResult2;

import java.util.List;

/**
 * Overlay for speedtest
 */
public final class SpeedTestOverlay extends ItemOverlay {

  List items4;

  public SpeedTestOverlay(Drawable defaultMarker, Activity context, MapView mapView, List overlays, MapMarker marker) {
    super(defaultMarker, context, mapView, marker);
    items4 = overlays;
  }

  @Override
  protected final boolean onTap(final int i) {
    OverlayItem item = (OverlayItem) items.get(i);
    String ids = item.getTitle();

    if (mapView != null && ids != null && ids.length() > 0) {
      mapView.getController().animateTo(item.getPoint());
      final long id = Long.parseLong(ids);
      final GeoPoint tmp = item.getPoint();
      final SpeedTestResult2 entry = MapUtils.findSpeedTestById(items4, id);
      TableLayout v = MapUtils.createSpeedTestOverlayView(activity.getApplicationContext(), entry);

      if (v != null) {
        // Clearing first leaves only one popup set on the map at a time.
        mapView.removeAllViews();
        int offset_up = MapUtils.getDensityOffset();
        MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
            tmp, 0, offset_up, MapView.LayoutParams.CENTER);
        mapView.addView(v, params);

        // The bar is built only if at least one option is on, and the icons of a disabled option
        // are hidden rather than left out.
        if (mode.shareEnabled || mode.deleteEnabled) {
          final DeleteClickListener2 deleteClickListener = new DeleteClickListener2(this, entry, item);
          final RelativeLayout btmBar = MapUtils.getFeedbackForSpeedTestsViewOption(activity, entry, deleteClickListener);

          if (!mode.shareEnabled) {
            btmBar.findViewById(ResourceIds.facebook_icon).setVisibility(View.GONE);
            btmBar.findViewById(ResourceIds.twitter_icon).setVisibility(View.GONE);
          }
          if (!mode.deleteEnabled) {
            btmBar.findViewById(ResourceIds.delete_icon).setVisibility(View.GONE);
          }
          // The bar is anchored to the same point and shifted by the x and y offsets at indexes 0
          // and 1 of getOverlaySize.
          int[] offserts = MapUtils.getOverlaySize();
          MapView.LayoutParams optionsParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
              tmp, offserts[0], offserts[1], MapView.LayoutParams.CENTER);
          mapView.addView(btmBar, optionsParams);
        }
        if (mode.historyEnabled) {
          v.setOnClickListener(new HistoryClickListener(this, entry));
        }
      }
    }

    return true;
  }
}
