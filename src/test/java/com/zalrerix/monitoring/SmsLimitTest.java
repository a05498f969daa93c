package com.zalrerix.monitoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.widget.MonitorWidget_small_sms;
import com.tm.widget.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * On its cycle the engine counts the messages of the SMS store since the last check, books
 * them under the place the phone is at (here home), logs them, hands them on to the small SMS
 * widget and, in TM+, checks the SMS limits (types 9 to 12); without TM+ it posts no SMS limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SmsLimitTest {

	@Test
	public void sentMessagesAreCountedAtHomeAndOverTheLimits() throws Exception {
		SmsStore.install();
		PrefsEditor editor = new PrefsEditor();
		for (String period : new String[] { "DAY", "MONTH", "WEEK", "CUSTOM" }) {
			editor.putBoolean("PREF_SMSLIMIT_" + period + "_ENABLED", true);
			editor.putLong("PREF_SMSLIMIT_" + period, 2L);
		}
		editor.putString("loc.home.bssid", "02:00:00:00:00:01");
		editor.commit();
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setBSSID("02:00:00:00:00:01");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
		Harness.startMonitoring();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int widget = widgets.createWidget(MonitorWidget_small_sms.class, LayoutIds.appwidget_provider_small_sms_blue);
		long now = System.currentTimeMillis();
		SmsStore.add(2, now, "one", 0);
		SmsStore.add(2, now, "two", 0);
		SmsStore.add(2, now, "three", 0);
		SmsStore.add(1, now, "in", 0);
		Thread.sleep(10);
		Harness.idle(61000);
		// Without TM+ the messages are counted and shown, but no SMS limit is posted.
		assertArrayEquals(new int[] { 3, 1 }, TrafficStatsUtil.getSmsStats(2, false));
		assertEquals("3", ((TextView) widgets.getViewFor(widget).findViewById(ResourceIds.SMSWidgetMO)).getText().toString());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int type = 9; type <= 12; type++) {
			assertNull(shadowOf(manager).getNotification(type));
		}
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		Harness.idle(60000);

		assertEquals(3, CoreMediator.getMonitor().sumCdrStatistics(0, Long.MAX_VALUE, new int[] { 14 }, 0));
		assertEquals(1, CoreMediator.getMonitor().sumCdrStatistics(0, Long.MAX_VALUE, new int[] { 14 }, 1));
		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		assertTrue(report.toString(), report.indexOf("#3#0#3#") > 0 && report.indexOf("#3#1#1#") > 0);
		for (int type = 9; type <= 12; type++) {
			Notification notification = shadowOf(manager).getNotification(type);
			assertEquals(context.getString(StringIds.radioopt_sms_ticker_title),
					notification.extras.getString(Notification.EXTRA_TITLE));
		}
	}
}
