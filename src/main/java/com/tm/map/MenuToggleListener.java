/*
 * Open-button click handler installed by setMenuItems: it hides the menu when menuOpen is set and
 * shows it otherwise.
 */
package com.tm.map;

import android.view.View;

final class MenuToggleListener implements View.OnClickListener {
	
	final MapMenu menu;

	MenuToggleListener(MapMenu menu) {
		
		this.menu = menu;
		}

	@Override
	public void onClick(View clicked) {
		
		if(this.menu.menuOpen) this.menu.hide();
		
		else this.menu.show();
		}
	}
