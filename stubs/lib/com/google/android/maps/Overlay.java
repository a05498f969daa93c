/* Stand-in for Google Maps v1's com.google.android.maps.Overlay (not served by any registry here): something a MapView draws over the map and hands its touches to. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public Overlay() {
	}

	/** Called twice per frame, first with shadow true, then false. Draws nothing here. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through draw(Canvas, MapView, boolean); returns whether it wants another frame. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Sees every touch event on the map, topmost overlay first; true consumes it. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** A tap at the pixel; true when the overlay took it. The map asks the topmost overlay first. */
	boolean tapAt(int x, int y, MapView mapView) {
		return false;
	}
}
