package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tm.Harness;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.StringIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Mobile traffic counted by the engine's cycle goes over the day, month, week and custom
 * data limits, and each limit posts its own notification (types 1 to 4).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLimitNotificationTest {

	@Test
	public void trafficOverTheLimitsPostsTypes1To4() {
		PrefsEditor editor = new PrefsEditor();
		for (String period : new String[] { "DAY", "MONTH", "WEEK", "CUSTOM" }) {
			editor.putBoolean("PREF_TRAFFICLIMIT_" + period + "_ENABLED", true);
			editor.putLong("PREF_TRAFFICLIMIT_" + period, 100000L);
		}
		editor.commit();
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(1000);
		Harness.startMonitoring();
		Harness.idle(5000);
		ShadowTrafficStats.setMobileRxBytes(151000);
		ShadowTrafficStats.setMobileTxBytes(51000);
		Harness.idle(60000);

		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int type = 1; type <= 4; type++) {
			Notification notification = shadowOf(manager).getNotification(type);
			assertEquals(context.getString(StringIds.radioopt_traffic_ticker_title),
					notification.extras.getString(Notification.EXTRA_TITLE));
		}
	}
}
