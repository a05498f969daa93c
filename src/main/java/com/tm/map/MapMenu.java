/*
 * Builds a hideable menu over the map and records whether it is open. setMenuItems must run first:
 * it shows the open button, inflates the menu into the map area, hides it and adds one row per
 * MapMenuItem. show and hide switch the menu's visibility, attach or remove a map-layout touch
 * listener that feeds the gesture detector so a fling closes the menu, set or clear click-to-close
 * on the menu, and switch the owner's location tracking off or on; menuOpen records the outcome
 * for the toggle and fling listeners.
 */
package com.tm.map;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class MapMenu {
	
	private final String tag = this.getClass().getCanonicalName();
	
	private Activity activity;
	
	IncidentMapOverlay listener;
	
	ScrollView menuView;
	
	LinearLayout menuBar;

	View openButton;
	
	RelativeLayout mapArea;
	
	GestureDetector gestureDetector;
	
	GestureDetector.SimpleOnGestureListener gestureListener = new MenuFlingListener(this);
	
	boolean menuOpen;
	
	public MapMenu(Activity activity, IncidentMapOverlay menuListener) {
		
		this.activity = activity;
		this.listener = menuListener;
		
		// The gesture detector exists only when the activity, the owner and both views were found;
		// MenuTouchListener depends on it.
		if(this.activity != null && this.listener != null) {
			
			this.openButton = this.activity.findViewById(ResourceIds.openMenu);
			
			this.mapArea = (RelativeLayout) this.activity.findViewById(ResourceIds.map_area);
			
			if(this.openButton != null && this.mapArea != null) {
				
				this.gestureDetector= new GestureDetector(this.activity, this.gestureListener);
				
				this.menuOpen = false;
				}
			}
		}
	
	public final void show() {
		
		this.menuView.setVisibility(View.VISIBLE);
		
		((RelativeLayout) this.activity.findViewById(ResourceIds.mapViewLayout)).setOnTouchListener(new MenuTouchListener(this));
		
		this.menuView.setOnClickListener(new MenuCloseListener(this));
		
		this.listener.setLocationTracking(false);

		this.menuOpen = true;
		}
	
	public final void setMenuItems(List items) {
		
		this.openButton.setVisibility(View.VISIBLE);
		
		this.openButton.setOnClickListener(new MenuToggleListener(this));
		
		this.menuView = (ScrollView) LayoutInflater.from(this.activity.getBaseContext()).inflate(LayoutIds.elem_map_view_menu, null);
		
		this.menuBar = (LinearLayout) this.menuView.findViewById(ResourceIds.menuBar);
		
		// The menu takes its content's width and the full height of the map area.
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		this.mapArea.addView(this.menuView, menuParams);
		
		// Starts the menu hidden, with the touch and click listeners cleared and location tracking
		// back on.
		this.hide();
		
		if(items != null && items.size() > 0) {
			
			for(Object item : items) {
				
				// Every entry must be a MapMenuItem, or this cast throws.
				MapMenuItem menuItem = (MapMenuItem) item;
				
				String title = menuItem.title;
				
				View.OnClickListener listener = menuItem.clickListener;
				
				int iconRes = menuItem.iconResource;
				
				int textRes = menuItem.textColor;
				
				RelativeLayout menuItemView = (RelativeLayout) LayoutInflater.from(this.activity.getBaseContext()).inflate(LayoutIds.elem_map_view_menu_item, null);
				
				ImageView menuItemIcon = (ImageView) menuItemView.findViewById(ResourceIds.item_image);
				
				// Unset fields keep the row layout's defaults: the icon is applied only when above
				// 0, the title only when non-empty, the color only when nonzero and the listener
				// only when non-null.
				if(iconRes > 0) menuItemIcon.setImageResource(iconRes);
				
				Button menuItemBtn = (Button) menuItemView.findViewById(ResourceIds.item_button);
				
				if(title != null && title.length() > 0) menuItemBtn.setText(title);
				
				if(textRes != 0) menuItemBtn.setTextColor(textRes);
				
				if(listener != null) menuItemBtn.setOnClickListener(listener);
				
				this.menuBar.addView(menuItemView);
				}
			}
		}
	
	public final void hide() {
		
		this.menuView.setVisibility(View.INVISIBLE);
		
		((RelativeLayout) this.activity.findViewById(ResourceIds.mapViewLayout)).setOnTouchListener(null);
		
		this.menuView.setOnClickListener(null);
		
		this.listener.setLocationTracking(true);
		
		this.menuOpen = false;
		}
	}
