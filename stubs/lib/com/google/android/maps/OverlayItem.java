/* Stand-in for Google Maps v1's com.google.android.maps.OverlayItem (not served by any registry here): one marker's point, title and snippet. */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	private final String title;

	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
