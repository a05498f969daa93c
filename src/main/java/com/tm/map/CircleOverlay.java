/*
 * Draws a filled circle in one color around the device's last known location on a Google map, only
 * while the map zoom is inside a configured range. Everything is recomputed on each draw from the
 * stored radius, so the circle follows the location and the zoom.
 */
package com.tm.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tm.database.NetworkUtils;

final class CircleOverlay extends Overlay {

	int maxZoom;
	
	int minZoom;
	
	int radiusMeters;
	
	int color;
	
	public CircleOverlay(int drawable, int maxZoom, int minZoom, int color) {

		this.maxZoom = maxZoom;
		
		this.minZoom = minZoom;
		
		this.radiusMeters = drawable;
		
		this.color = color;
		}

	@Override
	public final boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

		super.draw(canvas, mapView, shadow);
		
		int zoomLevel = mapView.getZoomLevel();
		
		// Zoom bounds are inclusive, and a negative radius turns the circle off.
		if (this.radiusMeters >= 0 && zoomLevel >= this.minZoom && zoomLevel <= this.maxZoom) {
		
			Location location = NetworkUtils.getLastKnownLocation();
			
			if (location != null) {
			
				double lat = location.getLatitude();
				
				double lon = location.getLongitude();
				
				GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
				
				// A coordinate of exactly 0 in E6 units skips drawing, but the draw is still
				// reported as handled.
				if (point.getLatitudeE6() == 0 || point.getLongitudeE6() == 0) return true;
				
				Point screenPoint = new Point();
				
				mapView.getProjection().toPixels(point, screenPoint);
				
				
				Paint innerPaint = new Paint();
				
				innerPaint.setColor(this.color);
				
				// The radius is scaled by 1.5 and truncated to int before the conversion to
				// pixels, so 101 becomes 151 meters.
				float centerRadiusMeters = mapView.getProjection().metersToEquatorPixels((int) (this.radiusMeters * 1.5));
				
				canvas.drawCircle(screenPoint.x, screenPoint.y, centerRadiusMeters, innerPaint);
				}
			}
		
		return true;
		}
}
