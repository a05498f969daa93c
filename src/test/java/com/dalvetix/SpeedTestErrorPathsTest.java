package com.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.tm.Harness;
import com.tm.R;
import com.tm.database.CodecUtils;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The chain's error and skip paths: a download that fails shows "error", skips the other steps
 * and returns to start; with the HTTP ping and the website test off (the app's own defaults for
 * the first) the chain still runs through to the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestErrorPathsTest {

    @Test
    public void failedDownloadEndsTheRunAndSwitchedOffStepsAreSkipped() throws Exception {
        StandInServer server = Harness.startServer();
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        servers(server, "0;http://127.0.0.1:" + deadPort + ";1;XX");
        PrefStore.setWarnCellular(false);
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        Harness.idle(1000);

        activity.btnStart.performClick();
        Harness.pump(() -> "error".equals(text(activity, R.id.speedtest_download_txt)));
        assertEquals("skipped|skipped|skipped", text(activity, R.id.speedtest_upload_txt) + "|"
                + text(activity, R.id.speedtest_ping_txt) + "|" + text(activity, R.id.speedtest_website_txt));
        Harness.pump(() -> "Tap to start".equals(text(activity, R.id.textview_speedo)));
        assertTrue(!activity.wakeLock.isHeld());

        // Second run against the live server, HTTP ping (default) and website test off.
        servers(server, "0;" + server.baseUrl() + ";1;XX");
        CoreMediator.getConfig().getSpeedTestConfig().setWebFlag(false);
        CoreMediator.getConfig().getSpeedTestConfig().setVideoFlag(false);
        activity.btnStart.performClick();
        Harness.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(text(activity, R.id.speedtest_ping_txt).endsWith(" ms"));
        assertEquals("skipped", text(activity, R.id.speedtest_website_txt));
        assertEquals(SpeedTestSummary.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void servers(StandInServer server, String record) throws Exception {
        JSONObject json = new JSONObject().put("speedtest_server_url", new JSONArray().put(record));
        Harness.write(server.dataDir(), "web/mobile_clients/configs/speedtest/speed_test_v01.txt",
                CodecUtils.signPayload(json.toString()));
    }

    private static String text(SpeedTestActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : String.valueOf(view.getText());
    }
}
