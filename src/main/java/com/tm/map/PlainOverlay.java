/*
 * Shows a details popup for a tapped traffic marker. onTap reads the marker title as a numeric id
 * and finds the matching ConnectionInfo in the list given to the constructor. It builds the view
 * through MapUtils, clears earlier popups and places the view above the marker's point.
 */
package com.tm.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.TableLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.tm.network2.ConnectionInfo;

import java.util.List;

public final class PlainOverlay extends ItemOverlay {

  List items3;

  public PlainOverlay(final Drawable defaultMarker,
      final Activity activity, final MapView mapView,
      final List overlays, final MapMarker marker) {
    super(defaultMarker, activity, mapView, marker);

    this.items3 = overlays;
  }

  @Override
  protected final boolean onTap(final int index) {
    final OverlayItem item = (OverlayItem) items.get(index);
    String ids = item.getTitle();

    if (mapView != null && ids != null && ids.length() > 0) {
      mapView.getController().animateTo(item.getPoint());
      // A non-numeric title throws NumberFormatException. A null or empty title skips the popup,
      // but the tap is still consumed by returning true.
      final long id = Long.parseLong(ids);
      final GeoPoint tmp = item.getPoint();
      final ConnectionInfo entry = MapUtils
          .findTrafficById(items3, id);
      final TableLayout layout = MapUtils.createProcessOverlayView(
          activity.getApplicationContext(), entry);

      if (layout != null) {
        mapView.removeAllViews();
        int offset_up = MapUtils.getDensityOffset();
        MapView.LayoutParams params = null;
        if (mapView != null) {
          params = new MapView.LayoutParams(
              MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
              tmp, 0, offset_up,
              MapView.LayoutParams.CENTER);
          mapView.addView(layout, params);
        }
      }
    }

    return true;
  }
}
