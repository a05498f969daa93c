/*
 * Gesture callbacks for touches on the map layout while the menu is open. Any fling hides the menu
 * and is reported as handled, while onDown reports the touch as unhandled.
 */
package com.tm.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MenuFlingListener extends GestureDetector.SimpleOnGestureListener {
	
	final MapMenu menu;

	MenuFlingListener(MapMenu menu) {
		
		this.menu = menu;
		}

	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
		}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		if(this.menu.menuOpen) this.menu.hide();
		
		return true;
		}
	}
