package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tm.Harness;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A report goes through StoreMessageTask and PayloadBuilder to the configured server; one
 * that cannot be sent waits in TxMessages and follows the next report that gets through.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

	@Test
	public void failedReportIsQueuedAndSentLater() throws Exception {
		StandInServer server = Harness.startServer();
		Harness.startMonitoring();
		StatsDao dao = CoreMediator.getMonitor();
		ConfigStore config = CoreMediator.getConfig();
		ServerSocket closed = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		config.setValue("core.url.primary", dead);
		config.setValue("core.url.secondary", dead);

		send("tr{first}");
		for (int i = 0; i < 200 && dao.getTxMessageCount() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, dao.getTxMessageCount());
		assertTrue(server.reports().isEmpty());

		config.setValue("core.url.primary", server.baseUrl());
		config.setValue("core.url.secondary", server.baseUrl());
		send("tr{second}");
		for (int i = 0; i < 200 && (server.reports().size() < 2 || dao.getTxMessageCount() > 0); i++) {
			Thread.sleep(50);
		}
		List<StandInServer.Report> reports = server.reports();
		assertEquals(2, reports.size());
		assertTrue(reports.get(0).body.endsWith("tr{second}"));
		assertTrue(reports.get(1).body.endsWith("tr{first}"));
		assertEquals("/Services/StoreMessage/", reports.get(0).channel);
		assertEquals(0, dao.getTxMessageCount());
		assertTrue(CoreMediator.getPreferences().getLastMessagePacked() > 0);
	}

	private static void send(String text) {
		ReportConfig report = ReportConfig.newDefault();
		report.requestType = 103;
		report.payload = text;
		HttpRequests.sendReport(report);
	}
}
