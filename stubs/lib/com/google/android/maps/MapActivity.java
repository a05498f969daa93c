/* Stand-in for Google Maps v1's com.google.android.maps.MapActivity (not served by any registry here): the Activity that hosts a MapView. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route; the hosting screen answers. */
	protected abstract boolean isRouteDisplayed();
}
