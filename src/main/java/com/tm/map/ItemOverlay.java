/*
 * Base itemized overlay that keeps its OverlayItems in a list and anchors markers at the bottom
 * centre of the drawable. Taps are consumed without any action, and subclasses receive the
 * MapView, activity and marker mode.
 */
package com.tm.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

class ItemOverlay extends ItemizedOverlay
{
	protected final String overlayTag = "RO.MapViewItemizedOverlayV1";
    public ArrayList items = new ArrayList();
    MapView mapView;
    Activity activity;
    MapMarker mode;

    public ItemOverlay(Drawable defaultDrawable, Activity activity, MapView mapView, MapMarker mode)
    {
        super(ItemizedOverlay.boundCenterBottom(defaultDrawable));
        this.mapView = mapView;
        this.activity = activity;
        this.mode = mode;

    }
    
    protected OverlayItem createItem(int i)
    {
        return (OverlayItem)items.get(i);
    }

    public int size()
    {
        return items.size();
    }
    
    protected boolean onTap(int index)
    {
        return true;
    }
    
    public void addItem(OverlayItem overlay)
    {
        items.add(overlay);
        // populate must follow each add so ItemizedOverlay reads size and createItem again; adding
        // n items runs it n times.
        populate();
    }
    
    public boolean onTouchEvent(MotionEvent e, MapView mapView)
    {
    	// Every touch clears the map's child views, and returning false lets the map still handle
    	// panning and zooming.
    	mapView.removeAllViews();
    	return false;
    }
}
