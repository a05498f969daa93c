/*
 * Base map presenter in which every operation is an empty no-op and the only state is the
 * MapActivity passed in. GoogleMapPresenter overrides these methods to work on a real MapView.
 */
package com.tm.map;

import android.location.Location;

import com.google.android.maps.MapActivity;

import java.util.List;

class BaseMapPresenter
{

    public BaseMapPresenter(MapActivity mapActivity)
    {
        super();
        activity = mapActivity;
        if(activity==null){
        }
    }

    public void enableLocation()
    {
    }

    public void setZoom2(int oldZoom)
    {
    }

    public void centerOn(Location location)
    {
    }

    public void addCircleOverlay(Integer radiusInMeter, Integer maxZoom, Integer minZoom, Integer fillColor)
    {
    }

    public void showOverlays(List items, int overlayImgId, MapMarker mode)
    {
    }

    public void setClickable(boolean clickable)
    {
    }

    public void createMapView()
    {
    }

    protected void clearViews()
    {
    }

    public void clearOverlays()
    {
    }

    public void showStreetMap()
    {
    }

    public void showSatelliteMap()
    {
    }
    
    /**
     * Public and set by the constructor; subclasses use it to find views and load resources.
     */
    public MapActivity activity;
}
