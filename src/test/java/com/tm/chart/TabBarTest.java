package com.tm.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.dalvetix.SpeedTestActivity;
import com.tm.Harness;
import com.tm.apps.AppActivity;
import com.tm.device.DeviceActivity;
import com.tm.prefs.local.SettingsActivity;
import com.tm.quality.QualityActivity;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;
import com.tm.taskmanager.TaskManagerActivity;
import com.tm.usage.UsageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bottom tab bar on each main screen: its own tab is highlighted and inert, a tap on the next
 * tab opens that screen without animation and closes the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

	private static final Class[] SCREENS = { SpeedTestActivity.class, UsageActivity.class, AppActivity.class,
			QualityActivity.class, DeviceActivity.class, TaskManagerActivity.class, SettingsActivity.class };
	private static final int[] TEXTS = { ResourceIds.start_speedtest_txt, ResourceIds.start_usage_txt,
			ResourceIds.start_app_txt, ResourceIds.start_quality_txt, ResourceIds.start_device_txt,
			ResourceIds.start_task_txt, ResourceIds.start_settings_txt };
	private static final int[] ICONS = { ResourceIds.start_speedtest_ic, ResourceIds.start_usage_ic,
			ResourceIds.start_app_ic, ResourceIds.start_quality_ic, ResourceIds.start_device_ic,
			ResourceIds.start_task_ic, ResourceIds.start_settings_ic };
	private static final int[] ACTIVE = { Drawable2.ic_speedo_active, Drawable2.ic_usage_active,
			Drawable2.ic_apps_active, Drawable2.ic_quality_active, Drawable2.ic_device_active,
			Drawable2.ic_tasks_active, Drawable2.ic_settings_active };

	@Test
	public void tabsSwitchScreens() {
		Harness.startMonitoring();
		Intent intent = new Intent();
		for (int i = 0; i < SCREENS.length; i++) {
			int next = (i + 1) % SCREENS.length;
			ActivityController controller = Robolectric.buildActivity(SCREENS[i], intent).setup();
			Activity screen = (Activity) controller.get();
			Harness.idle(100);
			String name = SCREENS[i].getSimpleName();
			assertFalse(name, screen.findViewById(TEXTS[i]).hasOnClickListeners());
			assertEquals(name, ACTIVE[i], shadowOf(((ImageView) screen.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
			while (shadowOf(screen).getNextStartedActivity() != null) {
				// screens the one under test opened on its own
			}
			screen.findViewById(TEXTS[next]).performClick();
			intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(name, SCREENS[next].getName(), intent.getComponent().getClassName());
			assertTrue(name, (intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
			assertTrue(name, screen.isFinishing());
			controller.pause().stop().destroy();
		}
	}
}
