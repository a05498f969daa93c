package com.tm.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tm.corelib.OptInOutController;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageActivity;
import com.tm.widget.MonitorWidgetConfigure;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user sees the splash, which asks for consent on the config screen. Refusing opts out and
 * closes; accepting opts in, starts the monitoring service and the splash then opens the usage
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OptInTest {

	private Activity consent(Activity splash, int button) {
		Intent config = shadowOf(splash).getNextStartedActivity();
		assertEquals(MonitorWidgetConfigure.class.getName(), config.getComponent().getClassName());
		Activity configure = Robolectric.buildActivity(MonitorWidgetConfigure.class, config).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertTrue(configure.isFinishing());
		shadowOf(splash).receiveResult(config, shadowOf(configure).getResultCode(), shadowOf(configure).getResultIntent());
		return configure;
	}

	@Test
	public void consentDecidesMonitoring() throws Exception {
		ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		consent(first.get(), ResourceIds.button_cancel);
		assertFalse(CoreMediator.getInstance().isEnabled());
		assertTrue(first.get().isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Activity configure = consent(splash, ResourceIds.button_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertTrue(CoreMediator.getInstance().isEnabled());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TMService.class.getName(), service.getComponent().getClassName());

		assertFalse(OptInOutController.isOptedIn());
		Robolectric.buildService(TMService.class, service).create().startCommand(0, 1);
		assertTrue(OptInOutController.isOptedIn());
		Intent next = null;
		for (int i = 0; i < 30 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(UsageActivity.class.getName(), next.getComponent().getClassName());
	}
}
