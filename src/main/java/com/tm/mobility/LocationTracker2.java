/*
 * Gets one validated location fix from a chosen provider and hands it on. requestUpdates clears
 * the last fix and registers this listener with zero minimum time and distance. onLocationChanged
 * passes each fix through NetworkUtils.validateLocation; the first non-null result is kept,
 * forwarded to the engine's data monitor, and ends the updates. Exceptions thrown while
 * registering or unregistering are swallowed.
 */
package com.tm.mobility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

/**
 * This class implements an android location listener (interface).
 */
public final class LocationTracker2 implements LocationListener {
    private final Context context;

    private Location lastLocation;

    public LocationTracker2(final Context argContext) {
        this.context = argContext;
    }

    public final Location getLastLocation() {
        return this.lastLocation;
    }

    public final void requestUpdates(final String provider) {

        // Cleared so getLastLocation returns null until a fix from this request is accepted.
        this.lastLocation = null;

        try {
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // With no LocationManager or a disabled provider, nothing is registered and
            // lastLocation stays null.
            if ((lm != null) && lm.isProviderEnabled(provider)) {
                lm.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (Exception e) {
        }
    }

    public final void stopUpdates() {
        try {
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(this);
            }
        } catch (Exception e) {
        }
    }

	@Override
    public final void onLocationChanged(Location location) {
        try {
            location = NetworkUtils.validateLocation(location.getProvider(), location);

            if (location != null) {
                this.lastLocation = location;

                final NetworkMonitor engine = CoreMediator.getEngine();
                if (engine != null) {
                    final LocationTracker tracker = engine.getDataMonitor();
                    if (tracker != null) {
                        tracker.onLocationChanged(location);
                    }
                }

				// Unregistering after the first accepted fix limits each request to one result;
				// rejected fixes leave the listener active.
				stopUpdates();
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

	@Override
    public final void onProviderDisabled(String provider) {
        return;
    }

	@Override
    public final void onProviderEnabled(String provider) {
        return;
    }

	@Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        return;
    }

}
