package com.tm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.TextView;

import com.dalvetix.SpeedTestActivity;
import com.tm.Harness;
import com.tm.autotest.AutoTask;
import com.tm.autotest.AutoTestController;
import com.tm.autotest.AutoTestSettings;
import com.tm.autotest.TaskStore;
import com.tm.autotest.TaskType;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The background traffic samples of the engine's cycle give a download peak that the
 * ongoing speed notification (id 115) shows; an automatic speed test whose run condition fails
 * (battery too low) posts the failure notification (id 124).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedNotificationTest {

	@Test
	public void peakShownAndFailedTaskNotified() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PrefsEditor editor = new PrefsEditor();
		editor.putBoolean("KEY_SPEED_NOTIFICATION", true);
		editor.commit();
		NetworkMonitor engine = Harness.startMonitoring();
		engine.onCellLocationChanged(new GsmCellLocation());
		int rx = 1000000;
		ShadowTrafficStats.setTotalRxBytes(rx);
		Harness.idle(61000);
		// a download of about 250 kB a second, sampled each second for more than 20 s
		for (int second = 0; second < 23; second++) {
			rx += 250000;
			ShadowTrafficStats.setTotalRxBytes(rx);
			Thread.sleep(1000);
			Harness.idle(1000);
		}
		Notification speed = shadowOf(manager).getNotification(115);
		View view = speed.contentView.apply(context, null);
		String shown = ((TextView) view.findViewById(ResourceIds.dlValue)).getText().toString();
		assertTrue(shown, shown.matches("\\d+ Mbps"));
		Intent open = shadowOf(speed.contentIntent).getSavedIntent();
		assertEquals(SpeedTestActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getIntExtra("EXTRA_DOWNLINK_SPEED_VALUE", 0) >= 1000);

		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Harness.idle(100);
		AutoTestController controller = engine.getAutoTest();
		TaskStore store = new TaskStore();
		AutoTask task = new AutoTask(TaskType.SPEEDTEST);
		task.executionPeriod = 60000L;
		task.stConfig = new AutoTestSettings();
		task.stConfig.setBatteryLimit(50);
		store.addTask(task);
		controller.configure(store);
		controller.start();
		controller.addListener(new ConditionFailureNotifier());
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (task.getTaskKey().equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				shadowOf(alarms).fireAlarm(alarm);
			}
		}
		for (int waited = 0; shadowOf(manager).getNotification(124) == null && waited < 50; waited++) {
			Thread.sleep(100);
			Harness.idle(100);
		}
		Notification failed = shadowOf(manager).getNotification(124);
		assertEquals("SPEEDTEST Failed", failed.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("FAILED_REASON_BATTERY_LEVEL", failed.extras.getString(Notification.EXTRA_TEXT));
	}
}
