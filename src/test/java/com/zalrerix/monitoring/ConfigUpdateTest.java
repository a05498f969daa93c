package com.zalrerix.monitoring;

import static org.junit.Assert.*;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.prefs.local.PrefStore;
import com.tm.schedule.ScheduledTask;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The default config ships with the app; a config id and a task-definition id from the server
 * are fetched from the config server, checked and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {

	private static void serve(StandInServer server, String path, String json) throws Exception {
		Harness.write(server.dataDir(), "web/mobile_clients/" + path, CodecUtils.signPayload(json));
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			Harness.idle(100);
		}
	}

	@Test
	public void serverConfigAndTasksAreApplied() throws Exception {
		ConfigStore config = CoreMediator.getConfig();
		assertEquals("radioopt.db", config.getDatabaseName());
		assertFalse(config.getBoolean("core.flag.tmplus", true));

		NetworkMonitor engine = Harness.startMonitoring();
		StandInServer server = Harness.startServer();
		serve(server, "configs/4711", "{\"core.flag.calls\":0,\"core.bgt.samples\":30}");
		long now = System.currentTimeMillis();
		serve(server, "taskdefs/12", "{\"tasks\":[{\"type\":\"conn_test\",\"name\":\"t1\",\"id\":\"a1\",\"start_long\":"
				+ now + ",\"dur_min\":60}]}");

		com.tm.database.ResponseCallback answers = CoreMediator.getMetrics();
		answers.onTimeStart(4711);
		waitFor(() -> config.getLong("core.config.id") == 4711);
		assertEquals(30, config.getMaxBackgroundSamples());
		assertFalse(com.tm.records.FeatureFlags.isCalls());

		// A config that fails the signature check changes nothing.
		File bad = new File(server.dataDir(), "web/mobile_clients/configs/4712");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("0000000000000000eyJjb3JlLmJndC5zYW1wbGVzIjo1fQ==".getBytes());
		}
		answers.onTimeStart(4712);
		Thread.sleep(500);
		Harness.idle(500);
		assertEquals(4711, config.getLong("core.config.id"));

		answers.onTimeEnd(12);
		waitFor(() -> PrefStore.getTaskDefId() == 12 && CoreMediator.getMonitor().loadScheduledTasks(now - 1, now + 3600001).length > 0);
		ScheduledTask[] tasks = CoreMediator.getMonitor().loadScheduledTasks(now - 1, now + 3600001);
		assertEquals(1, tasks.length);
		assertEquals(12, PrefStore.getTaskDefId());
		server.stop();
	}
}
