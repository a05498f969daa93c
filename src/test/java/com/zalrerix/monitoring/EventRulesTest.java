package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;

import com.tm.Harness;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The event task rules: only every second time event counts (num_of_events 2), the notification
 * waits for the task's hour window, and a task done once (recurrency 1) schedules nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

	/** The event engine's alarm; the service's 3-hour alarm is left aside. */
	private static ShadowAlarmManager.ScheduledAlarm eventAlarm(ShadowAlarmManager shadow) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadow.getScheduledAlarms()) {
			if ("TM_EVENT_DELAYED".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void everySecondEventWaitsForTheWindow() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int start = hour < 22 ? hour + 1 : 1;
		NetworkMonitor engine = Harness.startMonitoring();
		JSONObject task = new JSONObject().put("type", "event_task").put("id", "ev-2")
				.put("start_long", System.currentTimeMillis() - 60000L).put("dur_min", 24 * 60)
				.put("task_rule", new JSONObject().put("type", String.valueOf(EventType.TIME_EVENT.ordinal()))
						.put("hour_of_day_start", start).put("hour_of_day_end", start + 1).put("num_of_events", 2)
						.put("recurrency", 1))
				.put("task_action", new JSONObject().put("type", "notif").put("notif_title", "Survey"));
		engine.handler.obtainMessage(28, new JSONArray().put(task)).sendToTarget();
		Harness.idle(1000);
		AlarmManager alarms = (AlarmManager) CoreMediator.getContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadow = shadowOf(alarms);
		assertNull(eventAlarm(shadow));

		// a new location fix raises the next time event
		engine.onLocationChanged(new Location("gps"));
		Harness.idle(1000);
		Calendar window = Calendar.getInstance();
		window.set(Calendar.MINUTE, 0);
		window.set(Calendar.SECOND, 0);
		window.set(Calendar.HOUR_OF_DAY, start);
		if (window.getTimeInMillis() <= System.currentTimeMillis()) {
			window.add(Calendar.DAY_OF_YEAR, 1);
		}
		assertEquals(window.getTimeInMillis(), eventAlarm(shadow).triggerAtTime, 5000.0);
		alarms.cancel(eventAlarm(shadow).operation);

		engine.onLocationChanged(new Location("gps"));
		engine.onLocationChanged(new Location("gps"));
		Harness.idle(1000);
		assertNull(eventAlarm(shadow));
	}
}
