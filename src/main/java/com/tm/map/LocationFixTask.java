package com.tm.map;

/**
 * Centres the map on the overlay's current location once, then switches location updates off so
 * the map stops following.
 */
final class LocationFixTask implements Runnable {
	
	final LocateClickListener host;
	
	LocationFixTask(LocateClickListener host) {
		
		this.host = host;
		}
	
	@Override
	public final void run() {
		
		// Focus the map on the fixed location
		this.host.presenter.mapView.getController().animateTo(this.host.presenter.locationOverlay.getMyLocation());
		
		// Stop tracking the location
		this.host.presenter.locationOverlay.disableMyLocation();
		}
	}
