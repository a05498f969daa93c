/* Stand-in for Google Maps v1's com.google.android.maps.MapController (not served by any registry here): moves and zooms its MapView. */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within 1 and the map's maximum, and returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.changeZoom(zoomLevel);
	}

	/** Centres the map on the point at once (there is no animation). */
	public void animateTo(GeoPoint point) {
		mapView.changeCenter(point);
	}
}
