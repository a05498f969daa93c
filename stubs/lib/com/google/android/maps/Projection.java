/* Stand-in for Google Maps v1's com.google.android.maps.Projection (not served by any registry here): turns geo points and distances into screen pixels. */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Fills out (or a new Point when out is null) with the point's pixel position and returns it. */
	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
