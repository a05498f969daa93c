package com.tm.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.ServiceState;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.network.NetworkProvider;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.EventType;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Task definitions from the server are stored and cached; the mobile task of the moment,
 * picked anew each cycle, sets the interval of the connection-setup test and is named in its
 * record, and a notification task shows its notification through the event engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class TaskScheduleTest {

	@Test
	public void tasksSteerTheConnectionTestAndNotify() throws Exception {
		NetworkMonitor engine = Harness.startMonitoring();
		StandInServer server = Harness.startServer();
		// the app's clock (the looper's, in this test)
		long now = NetworkProvider.getCollector().getStartTime();
		// the last task that applies wins; a task without a network type applies to both
		String tasks = "{\"tasks\":["
				+ "{\"type\":\"event_task\",\"name\":\"hint\",\"id\":\"n1\",\"start_long\":" + (now - 60000) + ",\"dur_min\":120,"
				+ "\"task_rule\":{\"type\":\"" + EventType.TIME_EVENT.ordinal() + "\",\"num_of_events\":1,\"recurrency\":1,"
				+ "\"hour_of_day_start\":0,\"hour_of_day_end\":24},"
				+ "\"task_action\":{\"type\":\"notif\",\"notif_title\":\"Network check\",\"content\":\"Please look\"}},"
				+ "{\"type\":\"conn_task\",\"name\":\"early\",\"id\":\"c1\",\"rattype\":\"m\",\"start_long\":" + (now - 60000)
				+ ",\"dur_min\":20,\"tx_interval_min\":5},"
				+ "{\"type\":\"conn_task\",\"name\":\"late\",\"id\":\"c2\",\"rattype\":\"m\",\"start_long\":" + (now + 1200000)
				+ ",\"dur_min\":60,\"tx_interval_min\":2}]}";
		Harness.write(server.dataDir(), "web/mobile_clients/taskdefs/21", CodecUtils.signPayload(tasks));

		CoreMediator.getMetrics().onTimeEnd(21);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(notifications).getNotification(130) == null; i++) {
			Thread.sleep(50);
			Harness.idle(50);
		}
		Notification hint = shadowOf(notifications).getNotification(130);
		assertEquals("Network check", hint.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// out of service, a test is recorded at once when due: the task's 5 min instead of an hour
		ServiceState outOfService = new ServiceState();
		outOfService.setState(ServiceState.STATE_OUT_OF_SERVICE);
		engine.onServiceStateChanged(outOfService);
		assertEquals(1, tests(1));
		assertTrue(setups().contains("tsk{c1#300000#3600000#0}"));
		assertEquals(1, tests(4));
		assertEquals(2, tests(1));
		assertTrue(setups().contains("tsk{c1#300000#"));

		// twenty minutes on, the later task with its 2 min takes over
		tests(15);
		long before = NetworkMonitor.countTracesSince(0);
		assertEquals(before + 1, tests(2));
		assertTrue(setups().contains("tsk{c2#120000#3600000#0}"));
		server.stop();
	}

	/** Connection-setup tests stored after the given number of one-minute cycles. */
	private static long tests(int minutes) {
		for (int i = 0; i < minutes; i++) {
			Harness.idle(60000);
		}
		return NetworkMonitor.countTracesSince(0);
	}

	/** The connection-setup records since the last call. */
	private static String setups() {
		Harness.idle(10);
		StringBuilder records = new StringBuilder();
		CoreMediator.appendMetadata(records);
		return records.toString();
	}
}
