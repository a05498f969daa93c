package com.tm.mobility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.Harness;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A two-hour ride with a new cell every two minutes is reported as moving by the 2-hour background
 * detection; a GPS fix goes into the location trace of the reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class MobilityTest {

	@Test
	public void rideIsDetectedAndFixesAreTraced() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		NetworkMonitor engine = Harness.startMonitoring();
		for (int i = 1; i <= 65; i++) {
			Harness.idle(120000);
			GsmCellLocation cell = new GsmCellLocation();
			cell.setLacAndCid(100, 1000 + i);
			phone.setCellLocation(cell);
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(ShadowSystem.currentTimeMillis());
		fix.setLatitude(48.137);
		fix.setLongitude(11.575);
		fix.setAccuracy(8);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Harness.idle(1000);

		StringBuilder trace = new StringBuilder();
		engine.appendTrace(trace);
		String report = trace.toString();
		// the detection after 2 h, over the whole ride so far
		assertEquals(report, 1, report.split("mobC\\{", -1).length - 1);
		assertTrue(report, report.matches(".*mobC\\{[0-9a-f]+#\\d+,[0-9a-f]+#\\d+,-?\\d+\\|\\}.*"));
		assertTrue(report, report.contains("lt{v{1}e{"));
		assertTrue(report, report.contains("|48.137|11.575|8|"));
	}
}
