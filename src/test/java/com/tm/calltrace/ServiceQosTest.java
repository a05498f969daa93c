package com.tm.calltrace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.tm.Harness;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A ten-minute outage across midnight: the day before gets 5 min in service and 5 min out of
 * service, saved by the 15-minute save and sent with the device trace of the reports, and the
 * return to service stores the outage report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class ServiceQosTest {

	private static void serviceState(ShadowTelephonyManager phone, int state) {
		ServiceState s = new ServiceState();
		s.setState(state);
		phone.setServiceState(s);
	}

	@Test
	public void outageIsBookedPerDayAndReported() throws Exception {
		Calendar evening = Calendar.getInstance();
		evening.set(2026, Calendar.MARCH, 9, 23, 50, 0);
		SystemClock.setCurrentTimeMillis(evening.getTimeInMillis());
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		NetworkMonitor engine = Harness.startMonitoring();

		serviceState(phone, ServiceState.STATE_IN_SERVICE);
		Harness.idle(5 * 60000);
		serviceState(phone, ServiceState.STATE_OUT_OF_SERVICE);
		Harness.idle(10 * 60000);
		// A save that finds the last one still running drops its rows: the first (at 00:05) ends first.
		Harness.awaitSave();
		serviceState(phone, ServiceState.STATE_IN_SERVICE);
		Harness.idle(16 * 60000);

		Harness.awaitSave();
		String day = null;
		Cursor c = CoreMediator.getMonitor().query("QOS", null, null, null, null);
		if (c.moveToFirst()) {
			day = c.getInt(1) + ":" + c.getInt(2) + "/" + c.getInt(3) + "/" + c.getInt(4) + "/" + c.getInt(5);
		}
		c.close();
		assertEquals(evening.get(Calendar.DAY_OF_YEAR) + ":300/300/0/0", day);

		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		assertTrue(report.toString(), report.toString().matches(".*Ser\\{v\\{1\\}FSL\\{dt\\{.*\\}FS\\{dt\\{.*"));

		StringBuilder trace = new StringBuilder();
		engine.appendTrace(trace);
		assertTrue(trace.toString(), Pattern.compile("QOS\\{v\\{2\\}e\\{[^}]+#300#0#300#0\\}\\}").matcher(trace).find());
	}
}
