package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tm.Harness;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.TMFeedbackImmediate;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback and incident queries reach the configured server and their handler gets the
 * answer (or the error code when the server cannot be reached).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackQueryTest {

	private final List<Message> received = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain(msg);
			received.add(copy);
		}
	};

	@Test
	public void queriesReachServerAndHandler() throws Exception {
		Harness.startServer();
		NetworkMonitor engine = Harness.startMonitoring();

		// the quality screen's request through the engine: message 19 once the answer is in
		engine.setRemoteHandler(System.currentTimeMillis(), handler);
		Message answer = next();
		assertEquals(19, answer.what);

		TMFeedbackImmediate feedback = new TMFeedbackImmediate(handler);
		feedback.requestGeneralFeedback(48.1, 11.6);
		answer = next();
		assertEquals(601, answer.what);
		assertTrue(((JSONObject) answer.obj).has("incidents"));

		feedback.requestIncidentFeedback(48.1, 11.6, 3, "cell", 7);
		answer = next();
		assertEquals(601, answer.what);
		assertEquals(7, answer.getData().getInt("FB_INCIDENT_COMMENT_INDEX"));
		assertTrue(new JSONObject(answer.getData().getString("FB_INCIDENT_COMMENTS")).has("comments"));

		ServerSocket closed = new ServerSocket(0);
		CoreMediator.getConfig().setValue("core.url.fbk.Incident", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		feedback.requestGeneralFeedback(48.1, 11.6);
		assertEquals(502, next().what);
	}

	private Message next() throws InterruptedException {
		for (int i = 0; i < 400 && received.isEmpty(); i++) {
			Thread.sleep(25);
			Harness.idle(10);
		}
		return received.remove(0);
	}
}
