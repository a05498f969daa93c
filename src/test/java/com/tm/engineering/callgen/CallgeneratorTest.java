package com.tm.engineering.callgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.database.DialogHelper;
import com.tm.engineering.autospeed.AutomaticSpeedTestActivity;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.NetworkMonitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The call generator: the MO sequence calls the number for the chosen duration at the chosen
 * interval, muted; the MT panel answers calls from the incoming number only; both stop with their
 * switch; the generator and the automatic speed tests block each other.
 */
@RunWith(RobolectricTestRunner.class)
public class CallgeneratorTest {

	private static final Application app = RuntimeEnvironment.getApplication();

	/** The alarm of the task of the type, or null. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(String type) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			if (action != null && action.startsWith("com.tm.autotest." + type)) {
				return alarm;
			}
		}
		return null;
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm() {
		return alarm("CALLEVENT");
	}

	private static String status(CallgeneratorActivity screen) {
		return ((TextView) screen.progressBar.findViewById(ResourceIds.settings_title)).getText() + "|"
				+ ((TextView) screen.progressBar.findViewById(ResourceIds.settings_summary)).getText();
	}

	private static void tap(View row, int id) {
		row.findViewById(id).performClick();
		Harness.idle(10);
	}

	/** The task log so far; the task's thread appends its line after it tells the screen. */
	private static String log() {
		try {
			return new String(Files.readAllBytes(new File(app.getFilesDir(), "autotest.csv").toPath()));
		} catch (IOException notYet) {
			return "";
		}
	}

	@Test
	public void callSequences() throws Exception {
		NetworkMonitor engine = Harness.startMonitoring();
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		engine.onServiceStateChanged(inService);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// While the automatic speed tests are on, no call sequence starts, and theirs goes on.
		AutomaticSpeedTestActivity speed = Robolectric.buildActivity(AutomaticSpeedTestActivity.class).setup().get();
		View speedSwitch = speed.findViewById(ResourceIds.auto_speed_enable);
		tap(speedSwitch, ResourceIds.settings_toggle);
		assertTrue(TmPreferences.isAutoSpeedTestOptIn());
		CallgeneratorActivity screen = Robolectric.buildActivity(CallgeneratorActivity.class).setup().get();
		Harness.idle(100);
		View mo = screen.findViewById(ResourceIds.call_gen_mo_enable);
		EditText number = (EditText) screen.findViewById(ResourceIds.call_gen_number_out).findViewById(ResourceIds.settings_edittext);
		number.setText("+4917012345");
		tap(mo, ResourceIds.settings_toggle);
		assertTrue(DialogHelper.getDialog().isShowing());
		assertEquals(CallGenState.DISABLED, TmPreferences.getCallGenState());
		assertNotNull(alarm("AUTOSPEEDTEST"));
		tap(speedSwitch, ResourceIds.settings_toggle);

		// MO with the first interval (1 minute) and duration (10 seconds).
		number.setText("+4917012345");
		tap(mo, ResourceIds.settings_toggle);
		assertEquals(CallGenState.MO_ENABLED, TmPreferences.getCallGenState());
		assertEquals(System.currentTimeMillis() + 60000L, alarm().triggerAtTime, 1000.0);
		assertTrue(status(screen), status(screen).matches("Wait for next sequence\\|.*: 00:5\\d"));
		assertFalse(screen.findViewById(ResourceIds.call_gen_interval).findViewById(ResourceIds.settings_spinner).isEnabled());
		// Now the automatic speed tests cannot start; their switch, left on, is turned off again.
		tap(speedSwitch, ResourceIds.settings_toggle);
		assertFalse(TmPreferences.isAutoSpeedTestOptIn());
		tap(speedSwitch, ResourceIds.settings_toggle);
		assertNotNull(alarm());

		// The alarm places the call, muted, and ends it after the duration.
		alarm().operation.send();
		await(() -> status(screen).equals("In Progress|Call initiated"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:%2B4917012345", call.getDataString());
		assertTrue(audio.isMicrophoneMute());
		Harness.idle(10000);
		await(() -> status(screen).startsWith("Wait for next sequence"));
		assertFalse(audio.isMicrophoneMute());
		await(() -> log().matches("CALLEVENT;.*;true;SUCCESS;.*;MO_CALL;\\+4917012345;\\d+;\\d+\n"));

		// Off: no more calls.
		tap(mo, ResourceIds.settings_toggle);
		assertEquals(CallGenState.DISABLED, TmPreferences.getCallGenState());
		assertNull(alarm());

		// The MT panel answers calls from its number only.
		((ViewGroup) screen.findViewById(ResourceIds.buttons)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, screen.mtLayout.getVisibility());
		assertEquals(View.GONE, screen.moLayout.getVisibility());
		((EditText) screen.findViewById(ResourceIds.call_gen_number_in).findViewById(ResourceIds.settings_edittext))
				.setText("+4930999");
		tap(screen.findViewById(ResourceIds.call_gen_mt_enable), ResourceIds.settings_toggle);
		assertEquals(CallGenState.MT_ENABLED, TmPreferences.getCallGenState());
		alarm().operation.send();
		await(() -> shadowOf(tm).getListener() != null
				&& shadowOf(tm).getListener().getClass().getSimpleName().equals("CallStateListener"));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4917012345");
		Harness.idle(10);
		assertFalse(audio.isMicrophoneMute());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4930999");
		await(() -> status(screen).equals("In Progress|Call initiated"));
		assertTrue(audio.isMicrophoneMute());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		await(() -> status(screen).startsWith("Wait for next sequence"));
		await(() -> log().matches("(?s)CALLEVENT;.*\nCALLEVENT;.*;true;SUCCESS;.*;MT_CALL;\\+4930999;\\d+;\\d+\n"));
	}

	/** Runs the main looper while the task's thread works, until the condition holds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			Harness.idle(10);
		}
		assertTrue("condition not reached: " + log(), done.getAsBoolean());
	}
}
