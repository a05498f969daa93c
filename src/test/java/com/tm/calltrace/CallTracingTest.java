package com.tm.calltrace;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.tm.Harness;
import com.tm.prefs.local.PrefStore;
import com.tm.schedule.TaskManager;
import com.zalrerix.monitoring.CoreMediator;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Two calls to the same German mobile number, 30 s apart, as telephony reports them: each gets a
 * call ticket with its call-log entry, number class and the drop cause of its own call from the
 * radio's log, and the second one is a redial that the server's redial task counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class CallTracingTest {

	/** The phone's call log, filled as the dialer writes it when a call ends. */
	public static class CallLogProvider extends ContentProvider {
		static final MatrixCursor calls = new MatrixCursor(new String[] { "date", "duration", "type", "number" });

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor copy = new MatrixCursor(calls.getColumnNames());
			for (calls.moveToPosition(-1); calls.moveToNext();) {
				copy.addRow(new Object[] { calls.getLong(0), calls.getInt(1), calls.getInt(2), calls.getString(3) });
			}
			return copy;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** The debug RIL log, its disconnect lines kept from call to call as the radio's log keeps them. */
	private static final JSONArray disconnects = new JSONArray();

	/** Writes the debug RIL log: with it the tracker reads RIL events from the file, not from a command. */
	private static void writeRilLog() throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rillog.json", 0)) {
			out.write(("{\"connect-time\":[],\"call-fail-cause\":[],\"disconnect-cause\":" + disconnects
					+ ",\"alerting-time\":[]}").getBytes());
		}
	}

	private static void call(ShadowTelephonyManager phone, String number, int seconds, String cause) throws Exception {
		long start = ShadowSystem.currentTimeMillis();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
		Harness.idle(seconds * 1000L);
		CallLogProvider.calls.addRow(new Object[] { start, seconds, CallLog.Calls.OUTGOING_TYPE, number });
		// the radio logs the disconnect a millisecond before the call state goes idle
		disconnects.put(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(ShadowSystem.currentTimeMillis() - 1))
				+ "  D RILJ : onDisconnect: " + cause);
		writeRilLog();
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, number);
		Harness.idle(61000);
	}

	@Test
	public void callsAreTracedAndARedialIsCounted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The RIL log's lines carry no year: the tracker takes it from the device's clock, which
		// the host's clock is set to.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		writeRilLog();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkCountryIso("de");
		phone.setSimCountryIso("de");
		Harness.startMonitoring();
		long now = ShadowSystem.currentTimeMillis();
		TaskManager.storeEvents(new JSONArray("[{\"type\":\"event_task\",\"id\":\"redial\",\"start_long\":" + (now - 60000)
				+ ",\"dur_min\":600,\"task_rule\":{\"type\":\"1\",\"num_of_events\":2,\"redial_call_max_dur_sec\":60,"
				+ "\"redial_call_timespan_sec\":120},\"task_action\":{\"type\":\"notif\"}}]"));
		CoreMediator.getInstance().getTrafficData().refresh();

		call(phone, "+49 151 23456789", 20, "NORMAL");
		Harness.idle(30000);
		call(phone, "+49 151 23456789", 5, "LOST_SIGNAL");

		StringBuilder report = new StringBuilder();
		CoreMediator.appendMetadata(report);
		String calls = report.toString();
		// each ticket carries the drop cause of its own call alone
		String second = calls.substring(calls.lastIndexOf("RLT{"));
		second = second.substring(0, second.indexOf("}}") + 2);
		assertTrue(calls, calls.indexOf("|NORMAL}") > 0 && second.contains("|LOST_SIGNAL}") && !second.contains("NORMAL"));
		assertTrue(calls, calls.contains("CaTv2{v{11}T{"));
		// call-log entries: outgoing (2), 20 s then 5 s, mobile (1) and national (1)
		assertTrue(calls, calls.matches(".*CLE\\{[0-9a-f]+#0#2#20#0#1#1#.*"));
		assertTrue(calls, calls.matches(".*CLE\\{[0-9a-f]+#0#2#5#1#1#1#.*"));
		assertTrue(calls, calls.contains("TR{91}"));
		assertEquals(1, PrefStore.getInt2("redial_tmEventCount", 0));
	}
}
