package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.tm.Harness;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.StringIds;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine books each call in the call rows when it ends; in TM+ its cycle has
 * CallCounter add up today's outgoing call time and check it against the day, month, week and
 * custom voice limits (types 5 to 8); without TM+ it posts no voice limit.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLimitTest {

	@Test
	public void callTimeOverTheLimitsPostsTypes5To8() {
		PrefsEditor editor = new PrefsEditor();
		for (String period : new String[] { "DAY", "MONTH", "WEEK", "CUSTOM" }) {
			editor.putBoolean("PREF_VOICELIMIT_" + period + "_ENABLED", true);
			editor.putLong("PREF_VOICELIMIT_" + period, 10L);
		}
		// a custom period of 31 days that holds today
		editor.putInt("PREF_STARTDAY_CUSTOM_VOICE", Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1 ? 1 : 2);
		editor.putInt("PREF_NUMBERDAY_CUSTOM_VOICE", 31);
		editor.commit();
		// a 15-minute outgoing call, as the telephony system reports it to the engine
		NetworkMonitor engine = Harness.startMonitoring();
		engine.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "030123456");
		Harness.idle(15 * 60 * 1000L);
		engine.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		Harness.idle(61000);
		// Voice limits are TM+'s: without it the cycle posts nothing.
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int type = 5; type <= 8; type++) {
			assertNull(shadowOf(manager).getNotification(type));
		}
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		Harness.idle(60000);

		for (int type = 5; type <= 8; type++) {
			Notification notification = shadowOf(manager).getNotification(type);
			assertEquals(context.getString(StringIds.radioopt_voice_ticker_title),
					notification.extras.getString(Notification.EXTRA_TITLE));
		}
	}
}
