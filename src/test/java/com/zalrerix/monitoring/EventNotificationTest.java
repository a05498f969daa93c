package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tm.Harness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An event task from the server (engine message 28) raises a time event; TMEventEngine
 * sets its alarm one minute ahead and, when the alarm goes off, shows the task's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class EventNotificationTest {

	@Test
	public void eventTaskNotificationIsShownWhenItsAlarmGoesOff() throws Exception {
		NetworkMonitor engine = Harness.startMonitoring();
		JSONObject task = new JSONObject().put("type", "event_task").put("name", "survey").put("id", "ev-1")
				.put("start_long", System.currentTimeMillis() - 60000L).put("dur_min", 120)
				.put("task_rule", new JSONObject().put("type", String.valueOf(EventType.TIME_EVENT.ordinal()))
						.put("hour_of_day_start", 0).put("hour_of_day_end", 24).put("recurrency", 1)
						.put("time_delay_min", 1))
				.put("task_action", new JSONObject().put("type", "notif").put("notif_ticker_text", "New survey")
						.put("notif_title", "Your network").put("notif_summary", "2 minutes")
						.put("content", "Tell us how the network does here"));
		engine.handler.obtainMessage(28, new JSONArray().put(task)).sendToTarget();
		Harness.idle(1000);

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		assertEquals(60000L, delay, 2000L);
		shadowOf(alarms).fireAlarm(alarm);
		Harness.idle(1000);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(130);
		assertEquals("New survey", shown.tickerText.toString());
		assertEquals("Your network", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tell us how the network does here", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("2 minutes", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
	}
}
