package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tm.Harness;
import com.tm.mobility.LocationTracker;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GPS and Wi-Fi location privacy settings keep the fixes of a provider they do not allow
 * out of the engine and out of the last known location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPrivacyTest {

	@Test
	public void disallowedProvidersAreFiltered() {
		NetworkMonitor engine = Harness.startMonitoring();
		LocationTracker tracker = engine.getDataMonitor();
		CoreMediator.getConfig().setValue("core.flag.location.gps", false);

		// providers as the system hands them over: equal names, not the same strings
		Location gps = fix(new String("gps"), 2000L);
		Location network = fix(new String("network"), 1000L);
		engine.onLocationChanged(gps);
		assertEquals(0, tracker.getTraceSize());
		engine.onLocationChanged(network);
		assertSame(network, tracker.getLastLocation());
		assertEquals(1, tracker.getTraceSize());

		LocationManager manager = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, gps);
		assertSame(network, NetworkUtils.getLastKnownLocation());

		CoreMediator.getConfig().setValue("core.flag.location.wifi", false);
		engine.onLocationChanged(fix("network", 3000L));
		assertEquals(1, tracker.getTraceSize());
		assertNull(NetworkUtils.getLastKnownLocation());
	}

	private static Location fix(String provider, long time) {
		Location location = new Location(provider);
		location.setLatitude(48.1);
		location.setLongitude(11.6);
		location.setTime(time);
		return location;
	}
}
