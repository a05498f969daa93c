/*
 * Listens for passive location fixes and GPS status events, but only when the stored
 * opt-in/opt-out preference exists and is false. The constructor registers this object with the
 * system location service and registers a shared Wifi instance with CoreMediator. stop() undoes
 * both registrations and must be called to end them. Each fix is checked by
 * NetworkUtils.validateLocation before it is kept and passed on to the inner com.tm.mobility
 * tracker, which also receives every GPS event. Errors in each step are logged through
 * CoreMediator instead of being thrown.
 */
package com.dalvetix;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefStore;
import com.tm.wifi.Wifi;

/**
 * Collects current mobility data.
 *
 *
 */
public final class LocationTracker implements GpsStatus.Listener, LocationListener {

	/**
	 * Receives the forwarded events; stays null when tracking is disabled or setup failed before
	 * it was built.
	 */
	com.tm.mobility.LocationTracker locationTracker;
	/**
	 * Latest location.
	 */
	Location location;
	
	/**
	 * Registered with CoreMediator in the constructor and unregistered in stop().
	 */
	private Wifi wifi;

	/**
	 * stop() checks this flag, so removals are skipped when the constructor registered nothing.
	 */
	boolean enabled;

	/**
	 * Create a new tracker and start listening for GPS and
	 * location updates right away.
	 */
	public LocationTracker() {
		// A null preference leaves enabled false, so nothing is registered.
		final Boolean optInOut = PrefStore.getOptInOut();
	  	if(optInOut != null) {
			// A true preference means opted out, so tracking runs only when it is false.
			this.enabled = !optInOut;
			if(enabled){
		        try {
		        	wifi = Wifi.getInstance();
		        	CoreMediator.registerWifi(wifi);
		        	locationTracker = new com.tm.mobility.LocationTracker(wifi);
		            final LocationManager manager = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);
		            // The passive provider delivers fixes requested by other apps, here at most
		            // every 60000 ms, with a minimum distance of 0.
		            manager.requestLocationUpdates("passive", 60000L, /* 1 min. */ 0, this);
		            manager.addGpsStatusListener(this);
		        } catch (Exception e) {
		            CoreMediator.logError(e);
		        }
			}
	  	}
	}

	/**
	 * Stops to listen to GPS and location updates.
	 */
	public final void stop() {
		if(enabled){
			try {
				CoreMediator.unregisterWifi(wifi);
			    final LocationManager manager = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);
				manager.removeGpsStatusListener(this);
				manager.removeUpdates(this);
			} catch (Exception e) {
				CoreMediator.logError(e);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onGpsStatusChanged(final int event) {
		try {
			// The GPS listener is added only after locationTracker is assigned in the same try
			// block, so the field is set whenever this runs.
			locationTracker.onGpsEvent(event);
		} catch (Exception e) {
		  	CoreMediator.logError(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onLocationChanged(Location loc) {
		try {
			// Validate location
			final String provider = loc.getProvider();
			// A null result rejects the fix, which leaves both the stored location and the inner
			// tracker unchanged.
			loc = NetworkUtils.validateLocation(provider, loc);

			if (loc != null) {
				location = loc;

				if(locationTracker != null){
					locationTracker.onLocationChanged(loc);
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onProviderDisabled(final String provider) {
		// Not needed
	}

	/** {@inheritDoc} */
	@Override
	public final void onProviderEnabled(final String provider) {
		// Not needed
	}

	/** {@inheritDoc} */
	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
		// Not needed
	}
}
