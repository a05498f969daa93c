package com.zalrerix.monitoring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.tm.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * TMService builds the engine and attaches it to telephony, location and GPS, schedules the
 * 3-hour alarm, handles the alarm tick, screen off/on and the battery, and stops cleanly.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {

	@Test
	public void serviceRunsTheEngine() {
		Context app = RuntimeEnvironment.getApplication();
		CoreMediator.getInstance().setOptIn(true);
		ServiceController<TMService> service = Robolectric.buildService(TMService.class).create();
		NetworkMonitor engine = CoreMediator.getEngine();
		assertNotNull(engine);
		assertTrue(TMService.isRunning());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertSame(engine, shadowOf(tm).getListener());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().contains(engine));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(3 * 3600 * 1000L, alarm.interval);
		assertEquals(1, CoreMediator.getPreferences().getAlarmSetupCount());

		service.withIntent(new Intent(app, TMService.class).putExtra("com.tm.widget.idIntent", "RO.AMTick")).startCommand(0, 2);
		assertEquals(1, CoreMediator.getPreferences().getAlarmWakeCount());
		assertTrue(engine.handler.hasMessages(12));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Harness.idle(10);
		assertFalse(engine.handler.hasMessages(12));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		Harness.idle(10);
		assertEquals(42, BatteryState.getLevel());

		service.destroy();
		Harness.idle(10);
		assertTrue(engine.stopped);
		assertNull(CoreMediator.getEngine());
		assertFalse(TMService.isRunning());
	}
}
