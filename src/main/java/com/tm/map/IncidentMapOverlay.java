/*
 * Front for the incident map screen: each map call goes to a GoogleMapPresenter, and the optional
 * MapMenu is created by showMenu and used by the menu and clear methods. refresh builds the map:
 * it creates the map view, enables location, then centers on the last known location, in that
 * order.
 */
package com.tm.map;

import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapActivity;
import com.tm.database.NetworkUtils;
import com.tm.resources.ResourceIds;

import java.util.List;

public final class IncidentMapOverlay {
	
	MapActivity mapActivity;
	
	private BaseMapPresenter overlays;

	MapMenu menu;
	
	/**
	 * Static, so one handler set through setHandler is shared by every instance.
	 */
	static Handler handler;

	public static void setHandler(Handler customHandler) {
		handler = customHandler;
		}
	
	public IncidentMapOverlay(MapActivity activity) {

		this.mapActivity = activity;
		
		// The BaseMapPresenter is built only so its activity field can be handed to the
		// GoogleMapPresenter.
		BaseMapPresenter initializer = new BaseMapPresenter(activity);
		
		this.overlays = new GoogleMapPresenter(initializer.activity);
		}
	
	public final void refresh() {
		
		this.overlays.createMapView();
		
		this.overlays.enableLocation();
		
		this.overlays.centerOn(NetworkUtils.getLastKnownLocation());
		}
	
	public final void centerOn(Location location) {
		
		this.overlays.centerOn(location);
		}

	public final void setMode(int mapMode) {
		
		this.overlays.setZoom2(mapMode);
		}

	public final void showRange(int drawableId, int maxZoom, int radius) {
		
		this.overlays.addCircleOverlay(Integer.valueOf(drawableId), Integer.valueOf(maxZoom), Integer.valueOf(0), Integer.valueOf(radius));
		}
	
	public final void showMenu(List items) {
		
		// Each call builds a new MapMenu, which looks up its open button and map area in the
		// activity.
		this.menu = new MapMenu(this.mapActivity, this);
		
		this.menu.setMenuItems(items);
		}

	public final void loadIncidents(List items, int mapMode, MapMarker marker) {
		
		this.overlays.showOverlays(items, mapMode, marker);		
		}

	public final void setLocationTracking(boolean enableTracking) {
		
		// MapMenu.show passes false and MapMenu.hide passes true.
		this.overlays.setClickable(enableTracking);
		}
	
	public final void clearOverlays() {
		
		this.overlays.clearViews();
		
		ViewGroup mapLayout = (ViewGroup)this.mapActivity.findViewById(ResourceIds.mapViewLayout);
		
		// The layout and the menu are both optional, so clearing also works before showMenu has
		// run.
		if(mapLayout != null) mapLayout.removeAllViews();
		
		if(this.menu != null) this.menu.openButton.setVisibility(View.GONE);
		}

	public final void pause() {
		
		this.overlays.clearOverlays();
		}

	public final void closeMenu() {
		
		if(this.menu != null && this.menu.menuOpen) this.menu.hide();
		}

	public final boolean isMenuOpen() {
		
		return this.menu != null && this.menu.menuOpen;
		}

	public final void start() {
		
		this.overlays.showSatelliteMap();
		}

	public final void stop() {
		
		this.overlays.showStreetMap();
		}
}
