/*
 * Installed on the map layout while the menu is open; it passes each touch to the menu's gesture
 * detector and returns the detector's result.
 */
package com.tm.map;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {
	
	final MapMenu menu;

	MenuTouchListener(MapMenu menu) {
		
		this.menu = menu;
		}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		return this.menu.gestureDetector.onTouchEvent(event);
		}
	}
