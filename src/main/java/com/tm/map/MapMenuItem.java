/*
 * Holds the title, click listener, icon resource and text color that MapMenu turns into one menu
 * row; an icon of 0 or below, or a color of 0, keeps the layout's default.
 */
package com.tm.map;

import android.view.View;

public final class MapMenuItem {
	
	String title;
	
	View.OnClickListener clickListener;
	
	int iconResource;
	
	int textColor;

	public final void setIconResource(int iconResource) {
		
		this.iconResource = iconResource;
		}

	public final void setClickListener(View.OnClickListener clickListener) {
		
		this.clickListener = clickListener;
		}

	public final void setTitle(String title) {
		
		this.title = title;
		}

	public final void setTextColor(int textColor) {
		
		this.textColor = textColor;
		}
	}
