package com.tm.engineering.autospeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.autotest.AutoTestController;
import com.tm.autotest.TaskType;
import com.tm.database.CodecUtils;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TMService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * The automatic speed test sequence: switched on and off on its screen, run from its alarm against
 * the stand-in server through every step, reported as automatic and kept in the history; a run
 * below the battery limit posts the failure notification; a restarted engine takes the sequence up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutomaticSpeedTestTest.Browser.class)
public class AutomaticSpeedTestTest {

	/** Remembers the page loader's WebView, so the test can play the browser engine. */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		static WebView last;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			last = (WebView) realView;
		}
	}

	private static final Application app = RuntimeEnvironment.getApplication();

	private static void battery(int level, int plugged) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		Harness.idle(10);
	}

	/** The alarm of the sequence's task, or null. */
	private static ShadowAlarmManager.ScheduledAlarm alarm() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			if (action != null && action.startsWith("com.tm.autotest.AUTOSPEEDTEST")) {
				return alarm;
			}
		}
		return null;
	}

	private static String status(AutomaticSpeedTestActivity screen) {
		return ((TextView) screen.progressBar.findViewById(ResourceIds.settings_title)).getText() + "|"
				+ ((TextView) screen.progressBar.findViewById(ResourceIds.settings_summary)).getText();
	}

	private static void toggle(AutomaticSpeedTestActivity screen) {
		screen.enableToggle.findViewById(ResourceIds.settings_toggle).performClick();
		Harness.idle(10);
	}

	@Test
	public void sequenceRunsFromItsAlarm() throws Exception {
		StandInServer server = Harness.startServer();
		String base = server.baseUrl();
		Harness.write(server.dataDir(), "web/mobile_clients/configs/speedtest/speed_test_v01.txt", CodecUtils.signPayload(
				new JSONObject().put("speedtest_server_url", new JSONArray().put("0;" + base + ";1;XX")).toString()));
		Harness.write(server.dataDir(), "web/favicon.ico", new byte[] { 0, 0, 1, 0 });
		Harness.write(server.dataDir(), "web/testpage_st/index.html", "<html><body>page</body></html>".getBytes());
		Harness.write(server.dataDir(), "videos/vid1/18.mp4", new byte[4096]);
		CoreMediator.getConfig().merge(new JSONObject().put("tm.core.st.flag.httping", 1)
				.put("core.st.webpages", new JSONArray().put("testpage_st")).put("core.st.ping.icmp.url", "127.0.0.1")
				.put("core.st.ping.http.url", base + "/favicon.ico").put("core.st.testpage.url", base + "/testpage_st/")
				.put("core.st.video.url", base + "/watch?v=vid1"));
		ServiceController<TMService> service = Robolectric.buildService(TMService.class);
		CoreMediator.getInstance().setOptIn(true);
		service.create().startCommand(0, 1);
		AutoTestController controller = CoreMediator.getEngine().getAutoTest();

		AutomaticSpeedTestActivity screen = Robolectric.buildActivity(AutomaticSpeedTestActivity.class).setup().get();
		Harness.idle(100);

		// On, with the video step ticked: the task is armed for the interval (the first, 15 minutes)
		// and the countdown runs; off and on again, the screen keeps getting the task's events.
		screen.videoTaskCheckBox.findViewById(ResourceIds.settings_checkbox).performClick();
		battery(80, 0);
		toggle(screen);
		toggle(screen);
		assertNull(alarm());
		assertEquals(View.GONE, screen.progressBar.getVisibility());
		toggle(screen);
		assertTrue(TmPreferences.isAutoSpeedTestOptIn());
		assertEquals(System.currentTimeMillis() + 15 * 60000L, alarm().triggerAtTime, 1000.0);
		Harness.idle(1500);
		assertTrue(status(screen), status(screen).matches("Wait for next sequence\\|.*: 14:5\\d"));
		assertFalse(screen.intervalSpinner.isEnabled());

		// The alarm runs the sequence, the screen showing each step; the test plays the browser
		// engine for the page step.
		List<String> steps = new ArrayList<String>();
		TextView title = (TextView) screen.progressBar.findViewById(ResourceIds.settings_title);
		((TextView) screen.progressBar.findViewById(ResourceIds.settings_summary)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable text) {
				if (text.length() > 0 && title.getText().toString().equals("In Progress")) {
					steps.add(text.toString());
				}
			}
		});
		long started = System.currentTimeMillis();
		alarm().operation.send();
		Harness.pump(() -> {
			if (Browser.last != null) {
				WebView web = Browser.last;
				Browser.last = null;
				String page = shadowOf(web).getLastLoadedUrl();
				shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
				try (InputStream in = new URL(page).openStream()) {
					in.readAllBytes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				shadowOf(web).getWebViewClient().onPageFinished(web, page);
			}
			// The task's thread logs the run and ends it after it tells the screen.
			return server.reports().stream().anyMatch(r -> "03".equals(r.fields.get("10")))
					&& status(screen).startsWith("Wait for next sequence")
					&& controller.getStopTime(TaskType.AUTOSPEEDTEST) >= started;
		});
		assertEquals("[Ping (ICMP), Ping (HTTP), Download, Upload, WebsiteTest, VideoTest]", steps.toString());
		assertEquals(1, CoreMediator.getInstance().getSpeedTestResults().length);
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "autotest.csv").toPath()));
		assertTrue(log, log.startsWith("AUTOSPEEDTEST;") && log.contains(";true;SUCCESS;"));
		assertNotNull("the next run is armed", alarm());

		// Below the limit and unplugged, the run fails with the notification.
		battery(10, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarm().operation.send();
		Harness.pump(() -> shadowOf(nm).getNotification(124) != null);
		Notification failure = shadowOf(nm).getNotification(124);
		assertEquals("AUTOSPEEDTEST Failed", failure.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("FAILED_REASON_BATTERY_LEVEL", failure.extras.getString(Notification.EXTRA_TEXT));

		// The service stops (its engine lets the controller go) and starts again: the new engine
		// takes the saved sequence up, and its alarm runs the task there.
		service.destroy();
		nm.cancelAll();
		Robolectric.buildService(TMService.class).create().startCommand(0, 1);
		assertNotSame(controller, CoreMediator.getEngine().getAutoTest());
		alarm().operation.send();
		Harness.pump(() -> shadowOf(nm).getNotification(124) != null);
	}

}
