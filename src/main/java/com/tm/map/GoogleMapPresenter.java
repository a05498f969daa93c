/*
 * Drives a Google Maps MapView inside the activity's mapViewLayout. createMapView must run first:
 * it builds the MapView with an API key taken from config and adds the MyLocationOverlay, and most
 * other methods do nothing while mapView is null. showOverlays turns lists of speed tests,
 * incidents or connections into itemized overlays according to the MapMarker level, adding red
 * route lines from the last known location for connections. Location tracking enables the overlay
 * and posts a delayed message that handleMessage answers by animating to the core's last location.
 * DisableLocationTask then turns tracking off on the first fix.
 */
package com.tm.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.network2.ConnectionInfo;
import com.tm.resources.ResourceIds;
import com.dalvetix.SpeedTestResult2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class GoogleMapPresenter extends BaseMapPresenter
	implements Handler.Callback
{

	/**
	 * Message id for the delayed recentre; LocateClickListener posts the literal 600, so both must
	 * change together.
	 */
	private final int locationMessageId = 600;
	/**
	 * Recentre delay of 5 s; LocateClickListener also hard-codes 5000.
	 */
	private final long locationDelayMs = 5000L;
	/**
	 * Radius addCircleOverlay uses when none is given, in the same unit as radiusInMeter.
	 */
	private int defaultRadius = 10000;

	MapView mapView;
	/**
	 * Set by createMapView; DisableLocationTask and LocateClickListener also use it.
	 */
	MyLocationOverlay locationOverlay;

	/**
	 * Handler on the constructing thread's looper with this object as callback, so delayed
	 * messages arrive in handleMessage.
	 */
	Handler handler = new Handler(this);

    public GoogleMapPresenter(MapActivity mapActivity)
	{
		super(mapActivity);
	}

    /**
     * Builds a PlainOverlay for connections using the given drawable scaled to half size. Each
     * ConnectionInfo becomes one item whose point takes getRxRate as latitude and getTxRate as
     * longitude in microdegrees, e.g. 52.52 becomes 52520000. Its title is the timestamp as text,
     * the same key findTrafficById searches by.
     */
    private ItemOverlay createItemOverlay(List items, Drawable drawable,
	    MapMarker mode)
    {
        ItemOverlay result=null;
        
        Drawable scaled=MapUtils.scaleImage(drawable, 0.5f, this.activity.getApplicationContext());
        
        result= new PlainOverlay(scaled, activity, mapView,items,mode);
        
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ConnectionInfo i = (ConnectionInfo) it.next();

            double rxdouble=i.getRxRate();
            double txdouble=i.getTxRate();
            GeoPoint point = new GeoPoint((int) (rxdouble* 1E6), (int) (txdouble * 1E6));
            
            OverlayItem hailItem = new OverlayItem(point, String.valueOf(i.getTimestamp()),
                    "");
            result.addItem(hailItem);
        }
        
        return result;
    }
    

    /**
     * Speed test variant: the drawable is loaded unscaled from the resource id, and each
     * SpeedTestResult2 is placed at its latitude and longitude and titled with its timestamp, the
     * key findSpeedTestById compares.
     */
    private ItemOverlay createSpeedTestOverlay(List items, int overlayImgId,
	    MapMarker mode)
    {
        Drawable drawable = this.activity.getResources().getDrawable(overlayImgId);
        ItemOverlay result = new SpeedTestOverlay(drawable, activity, mapView,items,mode);
        
        Iterator it = items.iterator();
        while (it.hasNext()) {
        	SpeedTestResult2 i = (SpeedTestResult2) it.next();

            double rxdouble=i.getLatitude();
            double txdouble=i.getLongitude();
            GeoPoint point = new GeoPoint((int) (rxdouble* 1E6), (int) (txdouble * 1E6));
            
            OverlayItem hailItem = new OverlayItem(point, String.valueOf(i.getTimestamp()),
                    "");
            result.addItem(hailItem);
        }
        
        return result;
    }

    /**
     * Incident variant: items are titled with getBegin, the key findMonitoringById compares.
     */
    private ItemOverlay createMonitoringOverlay(List items, int overlayImgId,
	    MapMarker mode)
    {
        Drawable drawable = this.activity.getResources().getDrawable(overlayImgId);
        ItemOverlay result = new MonitoringItemOverlay(drawable, activity, mapView,items,mode);
      
        Iterator it = items.iterator();
        while (it.hasNext()) {
        	Incident i = (Incident) it.next();

            double rxdouble=i.getLatitude();
            double txdouble=i.getLongitude();
            GeoPoint point = new GeoPoint((int) (rxdouble* 1E6), (int) (txdouble * 1E6));
            
            OverlayItem hailItem = new OverlayItem(point, String.valueOf(i.getBegin()),
                    "");
            result.addItem(hailItem);
        }
        
        return result;
    }
    
    @Override
    public final void enableLocation()
    {
        // Needs createMapView to have run; otherwise nothing happens and the locate button is left
        // as it was.
        if (mapView != null&& locationOverlay!=null)
        {
            locationOverlay.enableMyLocation();
            // Recentres after 5 s even if no fix has come yet; handleMessage checks whether
            // tracking is still on.
            handler.sendEmptyMessageDelayed(locationMessageId, locationDelayMs);
            // Tracking turns off again on the first fix, so if the fix comes before the delayed
            // message, the message finds tracking disabled and does nothing.
            locationOverlay.runOnFirstFix(new DisableLocationTask(this));
            
            Button requestLoc=(Button)this.activity.findViewById(ResourceIds.requestLocation);
            requestLoc.setVisibility(View.VISIBLE);
            requestLoc.setOnClickListener(new LocateClickListener(this));
        }
    }

    @Override
    public final void setZoom2(int zoom)
    {
        if (mapView != null)
        {
            MapController mapController = mapView.getController();
            mapController.setZoom(zoom);
        }
    }

    @Override
    public final void centerOn(Location location)
    {
        if (location != null && mapView != null)
        {
            // Zoom is four levels below the map's maximum, e.g. a maximum of 21 gives 17, before
            // the map animates to the location in microdegrees.
            int maxZoomlevel = mapView.getMaxZoomLevel();

            int zoom = maxZoomlevel - 4;
            
            
            MapController mapController = mapView.getController();
            mapController.setZoom(zoom);

            int lat = (int) (location.getLatitude() * 1E6);
            int lon = (int) (location.getLongitude() * 1E6);
            GeoPoint point = new GeoPoint(lat, lon);
            mapController.animateTo(point);

        }
    }

	@Override
	public final void addCircleOverlay(Integer radiusInMeter,
			Integer zoomlevelRef, Integer minZoom, Integer fillColor) {
		// Defaults are a fixed translucent fill, the map's maximum zoom as reference, a minimum
		// zoom of 0 and defaultRadius; the fill default is applied even without a map view.
		if (fillColor == null) {
			fillColor = Color.parseColor("#60D71C16");
		}

		if (this.mapView != null) {
			if (zoomlevelRef == null) {
				zoomlevelRef = mapView.getMaxZoomLevel();
			}

			if (minZoom == null) {
				minZoom = 0;
			}

			Integer radius = radiusInMeter;
			if (radius == null) {
				radius = this.defaultRadius;
			}

			CircleOverlay co = new CircleOverlay(radius, zoomlevelRef, minZoom,
					fillColor);
			this.mapView.getOverlays().add(co);
		}
	}
	
	@Override
	public final void showOverlays(List items, int overlayImgId,
	    MapMarker mode) {
        ItemOverlay itemizedoverlay=null;;
        ItemOverlay shownItem=null;
        List<RouteOverlay> routes=null;
        List itemOverlays=null;

        // Nothing is shown for a null or empty list or an image id that is not positive. mode is
        // only read after this check, and a level other than 0, 1 or 2 leaves itemizedoverlay
        // null.
        if (items != null && items.size() > 0 && overlayImgId>0)
        {
            
            if (mode.level == 0)
            {
                // Copying into a new list casts every element, so an item of the wrong type fails
                // here with a ClassCastException.
                List speedtests=new ArrayList();
                Iterator i = items.iterator();
        		while (i.hasNext()) {
        			SpeedTestResult2 test=(SpeedTestResult2)i.next();
        			speedtests.add(test);
        		}
                
                itemizedoverlay = createSpeedTestOverlay(speedtests, overlayImgId, mode);
            }
            else if (mode.level == 1)
            {
                List monitorings=new ArrayList();
                Iterator i = items.iterator();
        		while (i.hasNext()) {
        			Incident incident=(Incident)i.next();
        			monitorings.add(incident);
        		}
                itemizedoverlay = createMonitoringOverlay(monitorings, overlayImgId, mode);
            }
            else if (mode.level == 2)
            {
            	// Level 2 gives each connection its own overlay with that connection's icon, plus
            	// one route line per connection when a start point exists.
            	itemOverlays=new ArrayList();
                routes=new ArrayList();
                
            	// routes start at the last known location
                GeoPoint start=null;
            	Location cellPosition = NetworkUtils.getLastKnownLocation();
            	if(cellPosition!=null){
            		double lat= cellPosition.getLatitude();
                	double lon= cellPosition.getLongitude();
                	
                	// A position of exactly 0,0 counts as no position, so no routes are drawn.
                	if(lat !=0.0 || lon!=0.0){
                	     start = new GeoPoint((int) (lat * 1E6), (int) (lon* 1E6));
                	}
            	}
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    ConnectionInfo i = (ConnectionInfo) it.next();
                    List connections=new ArrayList();
                    connections.add(i);
                    
                    shownItem = createItemOverlay(connections, i.getIcon(), mode);
                    itemOverlays.add(shownItem);
                    
                    //routes
                    double rxdouble=i.getRxRate();
                    double txdouble=i.getTxRate();
                    // The route ends at the same rx/tx-based point as the item's marker.
                    GeoPoint end= new GeoPoint((int) (rxdouble* 1E6), (int) (txdouble * 1E6));
                    
                    if(start!=null){
                        RouteOverlay routeOverlay=new RouteOverlay(start, end);
                        routes.add(routeOverlay);
                    }
                }
            }

            if (mapView != null)
            {
                List selMapList = mapView.getOverlays();
                // If the map has no overlays, e.g. after clearOverlays, the location overlay is
                // added back first so it stays underneath.
                if(selMapList.size()<=0){
                	selMapList.add(locationOverlay);
                }
                // Routes are added before the markers, so the markers draw over the lines.
                if(routes!=null && routes.size()>0){
                	Iterator it2=routes.iterator();
                    while (it2.hasNext()) {
                    	selMapList.add( it2.next());
                    }
                }
                if(itemOverlays!=null && itemOverlays.size()>0){
                	Iterator it2=itemOverlays.iterator();
                    while (it2.hasNext()) {
                    	selMapList.add( it2.next());
                    }
                }else{
                	// Levels 0 and 1 add their single overlay here.
                	selMapList.add(itemizedoverlay);
                }
            }
        }
	}

    @Override
    public final void setClickable(boolean isClickable)
    {
        if (mapView != null)
        {
            mapView.setClickable(isClickable);
        }
    }

    @Override
    public final void createMapView()
    {

        // Replaces whatever the layout holds, so a second call discards the old MapView and its
        // overlays.
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(ResourceIds.mapViewLayout);
        viewGroup.removeAllViews();

        String key;
		// The API key is read from core config: the debug entry when CodecUtils.isSignatureValid()
		// is true, the release entry otherwise.
		if(CodecUtils.isSignatureValid()){
			key= CoreMediator.getConfig().getString("core.gmap.debugkey", "");
		}else{
			key= CoreMediator.getConfig().getString("core.gmap.releasekey", "");
		}
        mapView = new MapView(activity, key);
        
        mapView.setClickable(true);

        mapView.setSatellite(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);
        List overlays = mapView.getOverlays();
        // Cleared so the location overlay is the first and only overlay; showOverlays treats an
        // empty list as the sign that it was removed.
        overlays.clear();

        locationOverlay = new MyLocationOverlay(this.activity.getApplicationContext(), mapView);

        overlays.add(locationOverlay);

        viewGroup.addView(mapView);
    }

    @Override
    protected final void clearViews()
    {
        if (mapView != null)
        {
            // Removes child views only; overlays stay.
            mapView.removeAllViews();
        }
    }

    @Override
    public final void clearOverlays()
    {
        if (mapView != null)
        {
            // Drops every overlay, including the location overlay, which the next showOverlays
            // adds back.
            mapView.getOverlays().clear();
            mapView.removeAllViews();
            mapView.postInvalidate();
        }
    }

    @Override
    public final void showStreetMap()
    {
        if (mapView != null)
        {
            mapView.setSatellite(false);
        }
    }

    @Override
    public final void showSatelliteMap()
    {
        if (mapView != null)
        {
            mapView.setSatellite(true);
        }
    }

	@Override
	public final boolean handleMessage(Message msg) {
        if (msg != null)
        {
            // Only the delayed recentre message is handled, and only while tracking is still on;
            // the position comes from CoreMediator, not from the overlay.
            if (msg.what == locationMessageId && locationOverlay.isMyLocationEnabled())
            {
                Location location = CoreMediator.getLastLocation();
                if(location!=null){
                    double  locLat= location.getLatitude();
                    double locLon = location.getLongitude();
                    
                    GeoPoint point = new GeoPoint((int)(locLat*1E6), (int)(locLon*1E6));
                    MapController mapController = mapView.getController();
                    mapController.animateTo(point);
                }
                
            }
        }
	    // Returning false lets the Handler's own handleMessage process the message as well.
	    return false;
	}

}
