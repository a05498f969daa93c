/* Stand-in for Google Maps v1's com.google.android.maps.MyLocationOverlay (not served by any registry here): follows the device location through LocationManager, draws it as a dot and runs tasks at the first fix. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {

	private final Context context;

	private final MapView mapView;

	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();

	private boolean enabled;

	private Location lastFix;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fixReceived(location);
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/**
	 * Asks the GPS and network providers that are switched on for updates, on the main thread.
	 * Returns true (and counts as enabled) when at least one of them took the request.
	 */
	public synchronized boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean registered = false;
		if (manager != null) {
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				try {
					if (manager.isProviderEnabled(provider)) {
						manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
						registered = true;
					}
				} catch (SecurityException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		enabled = registered;
		return registered;
	}

	public synchronized void disableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(listener);
		}
		enabled = false;
	}

	public synchronized boolean isMyLocationEnabled() {
		return enabled;
	}

	/**
	 * Runs the task now when a fix is known (true), else keeps it for the first fix to come
	 * (false), which runs it on the main thread.
	 */
	public boolean runOnFirstFix(Runnable task) {
		synchronized (this) {
			if (lastFix == null) {
				firstFixTasks.add(task);
				return false;
			}
		}
		task.run();
		return true;
	}

	/** The last fix, or null before the first one. */
	public synchronized GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint location = getMyLocation();
		if (shadow || location == null) {
			return;
		}
		Point point = mapView.getProjection().toPixels(location, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(point.x, point.y, 9f, paint);
		paint.setColor(Color.rgb(0x22, 0x66, 0xDD));
		canvas.drawCircle(point.x, point.y, 7f, paint);
	}

	private void fixReceived(Location location) {
		List<Runnable> tasks;
		synchronized (this) {
			lastFix = location;
			tasks = new ArrayList<Runnable>(firstFixTasks);
			firstFixTasks.clear();
		}
		for (Runnable task : tasks) {
			task.run();
		}
		mapView.postInvalidate();
	}
}
