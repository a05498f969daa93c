/*
 * Click listener that MapMenu.show puts on the open menu view; any click hides the menu.
 */
package com.tm.map;

import android.view.View;

final class MenuCloseListener implements View.OnClickListener {
	
	final MapMenu menu;

	MenuCloseListener(MapMenu menu) {
		
		this.menu = menu;
		}

	@Override
	public void onClick(View clicked) {
		
		this.menu.hide();
		}
	}
