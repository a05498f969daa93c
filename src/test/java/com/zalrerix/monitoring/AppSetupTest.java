package com.zalrerix.monitoring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.tm.prefs.local.TmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TMApp.onCreate, as Android runs it at process start, sets up the config from core.default, the
 * opt-in controller and its state, and registers the limit notifications and the settings
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

	@Test
	public void applicationSetsUpTheCore() {
		ConfigStore config = CoreMediator.getConfig();
		assertEquals(418, config.getVersionCode());
		assertEquals("radioopt.db", config.getDatabaseName());
		assertArrayEquals(new Class[] { com.tm.widget.MonitorWidget.class,
				com.tm.widget.MonitorWidget_small_voice.class }, config.getCallWidgetClasses());
		assertNotNull("initializeState ran", CoreMediator.getPreferences());
		assertNotNull(CoreMediator.getMonitor());

		// NotificationDispatcher is a data listener: a data limit event posts notification 1.
		CoreMediator.getInstance().notifyListeners(5000L, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));

		// SettingsCallback is a state listener: a version change shows What's New again.
		TmPreferences.setShowWhatsNew(false);
		NetworkMonitor.notifyForeground();
		assertTrue(TmPreferences.isShowWhatsNew());
	}
}
