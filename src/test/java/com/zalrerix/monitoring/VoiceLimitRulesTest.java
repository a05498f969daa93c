package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.StringIds;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The voice limit rules: limits are minutes and use is seconds; the prior warning comes at the
 * voice percentage; the week starts on the set day (yesterday's calls are not in a week that starts
 * today); each limit is reported once per period.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLimitRulesTest {

	@Test
	public void warningThenLimitOncePerPeriod() {
		long today = CodecUtils.startOfDay(System.currentTimeMillis());
		PrefsEditor editor = new PrefsEditor();
		editor.putInt("KEY_PRIOR_WARNING_LIMIT_DATA", 50);
		editor.putInt("KEY_PRIOR_WARNING_LIMIT_VOICE", 80);
		for (String period : new String[] { "DAY", "WEEK" }) {
			editor.putBoolean("PREF_VOICELIMIT_" + period + "_ENABLED", true);
			editor.putLong("PREF_VOICELIMIT_" + period, 10L);
		}
		// the week starts today
		editor.putInt("PREF_STARTDAY_WEEK_VOICE", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		editor.commit();
		// voice limits are TM+'s
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		Context context = CoreMediator.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today - 3600000L, 1, 0, 3000));
		calls(today, 500);
		Harness.startMonitoring();
		Harness.idle(61000);
		Notification warning = shadowOf(manager).getNotification(5);
		assertEquals("Voice Limit Warning", warning.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(warning.extras.getString(Notification.EXTRA_TEXT).contains("(80% "));
		assertNull(shadowOf(manager).getNotification(7));

		calls(today, 700);
		Harness.idle(60000);
		for (int type : new int[] { 5, 7 }) {
			assertEquals(context.getString(StringIds.radioopt_voice_ticker_title),
					shadowOf(manager).getNotification(type).extras.getString(Notification.EXTRA_TITLE));
		}
		manager.cancelAll();
		calls(today, 900);
		Harness.idle(60000);
		assertEquals(0, shadowOf(manager).size());
	}

	/** Today's outgoing call time so far, in seconds. */
	private static void calls(long today, int seconds) {
		CoreMediator.getMonitor().upsertCdrStatistic(new NetworkSample(today, 1, 0, seconds));
	}
}
