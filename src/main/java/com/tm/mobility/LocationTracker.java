package com.tm.mobility;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.wifi.Wifi;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the location trace for reports, with the Wi-Fi scan record taken at each fix, and the
 * latest network and GPS fixes and GPS status.
 */
public final class LocationTracker {

	/**
	 * The oldest entry is dropped once the trace holds this many.
	 */
	private final int maxEntries = 200;

	private final Wifi wifi;

	private final List trace = new ArrayList();

	private Location lastLocation;
	private Location networkLocation;
	private Location gpsLocation;
	private GpsStatus gpsStatus;

	public LocationTracker(Wifi wifi) {
		this.wifi = wifi;
	}

	/**
	 * Keeps the fix as the latest one of its provider and appends
	 * e{time|provider type|lat|lon|accuracy|altitude|speed|bearing} and the Wi-Fi scan record to
	 * the trace.
	 */
	public final synchronized void onLocationChanged(Location location) {
		lastLocation = location;
		if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
			networkLocation = location;
		} else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			gpsLocation = location;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("e{" + CodecUtils.formatTimestamp(location.getTime()));
		sb.append("|" + NetworkUtils.getProviderType(location));
		sb.append("|" + location.getLatitude());
		sb.append("|" + location.getLongitude());
		sb.append("|" + (location.hasAccuracy() ? (int) location.getAccuracy() : -1));
		sb.append("|" + (location.hasAltitude() ? (int) location.getAltitude() : -1));
		sb.append("|" + (location.hasSpeed() ? (int) location.getSpeed() : -1));
		sb.append("|" + (location.hasBearing() ? (int) location.getBearing() : -1));
		if (wifi != null) {
			StringBuilder scan = wifi.buildScanRecord();
			if (scan != null) {
				sb.append(scan);
			}
		}
		sb.append("}");

		if (trace.size() >= maxEntries) {
			trace.remove(0);
		}
		trace.add(sb.toString());
	}

	/**
	 * Reads the current GPS status on every GpsStatus event.
	 */
	public final synchronized void onGpsEvent(int event) {
		LocationManager manager = (LocationManager) CoreMediator.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		gpsStatus = manager.getGpsStatus(gpsStatus);
	}

	/**
	 * Appends lt{v{1}e{..}..} with the trace. Unless keep is set, the trace is emptied afterwards.
	 */
	public final synchronized void write(StringBuilder sb, boolean keep) {
		sb.append("lt{v{1}");
		for (int i = 0; i < trace.size(); i++) {
			sb.append((String) trace.get(i));
		}
		sb.append("}");
		if (!keep) {
			trace.clear();
		}
	}

	public final synchronized int getTraceSize() {
		return trace.size();
	}

	public final Location getLastLocation() {
		return lastLocation;
	}

	public final Location getNetworkLocation() {
		return networkLocation;
	}

	public final Location getGpsLocation() {
		return gpsLocation;
	}

	public final GpsStatus getGpsStatus2() {
		return gpsStatus;
	}
}
