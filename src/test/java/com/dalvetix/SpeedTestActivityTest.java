package com.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.R;
import com.tm.database.CodecUtils;
import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.CoreMediator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start button runs the whole chain against the stand-in server, on mobile data, and
 * ends in the summary, the uploaded report and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Test
    public void startButtonRunsTheChainToSummaryReportAndHistory() throws Exception {
        StandInServer server = Harness.startServer();
        String base = server.baseUrl();
        File data = server.dataDir();
        // The config server's speed test file: a default server and one for MCC 262.
        JSONObject servers = new JSONObject().put("speedtest_server_url",
                new JSONArray().put("0;" + base + "/other;1;XX").put("262262;" + base + ";1;DE"));
        Harness.write(data, "web/mobile_clients/configs/speedtest/speed_test_v01.txt",
                CodecUtils.signPayload(servers.toString()));
        Harness.write(data, "web/favicon.ico", new byte[] { 0, 0, 1, 0 });
        Harness.write(data, "web/testpage_st/index.html", "<html><body>page</body></html>".getBytes());
        Harness.write(data, "videos/vid1/18.mp4", new byte[4096]);
        Harness.write(data, "videos/vid1/title.txt", "Test clip".getBytes());
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, thumb);
        Harness.write(data, "videos/vid1/thumb.jpg", thumb.toByteArray());
        Harness.write(data, "speedtests.txt", "lat;lon;cc;net;d;u;p;vl;vs\n0;0;;m;10;900000000;40;2000;0\n".getBytes());
        // The app config as the config server sends it; the video hosts point at the stand-in.
        CoreMediator.getConfig().merge(new JSONObject("{\"tm.core.st.flag.httping\":1,"
                + "\"core.st.webpages\":[\"testpage_st\"],\"core.st.video.ids\":[\"vid1\"],"
                + "\"core.st.ping.http.url\":\"" + base + "/favicon.ico\",\"core.st.ping.icmp.url\":\"127.0.0.1\","
                + "\"core.st.video.watch\":\"" + base + "/watch?v=\",\"core.st.video.oembed\":\"" + base + "/oembed\","
                + "\"core.st.video.thumbs\":\"" + base + "/vi/\"}"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("26201");

        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        Harness.idle(1000);
        activity.btnStart.performClick();
        // On mobile data the cellular warning comes first; "OK, do not ask" starts the test.
        AlertDialog warning = DialogHelper.getDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.button_ok_main).performClick();

        List<String> captions = new ArrayList<String>();
        int[] peak = new int[2];
        Harness.pump(() -> {
            String caption = text(activity, R.id.textview_speedo).replaceAll("\\.+$", "");
            if (captions.isEmpty() || !captions.get(captions.size() - 1).equals(caption)) {
                captions.add(caption);
            }
            int step = caption.equals("Download") ? 0 : caption.equals("Upload") ? 1 : -1;
            if (step >= 0) {
                peak[step] = Math.max(peak[step], activity.lastValue);
            }
            return webView(activity) != null;
        });
        // The hidden WebView: the test plays the browser engine that Robolectric lacks.
        WebView web = webView(activity);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/testpage_st/", page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, page, null);
        try (InputStream in = new URL(page).openStream()) {
            in.readAllBytes();
        }
        client.onPageFinished(web, page);

        // The video selector shows the configured video with its title; tapping it plays it.
        LinearLayout selector = (LinearLayout) activity.findViewById(R.id.videoSelectorLl);
        Harness.pump(() -> selector.getChildCount() == 1
                && "Test clip".equals(text(selector.getChildAt(0), R.id.contentDescription)));
        // The result bar holds the four measures until the video step.
        String results = text(activity, R.id.speedtest_download_txt) + "|" + text(activity, R.id.speedtest_upload_txt)
                + "|" + text(activity, R.id.speedtest_ping_txt) + "|" + text(activity, R.id.speedtest_website_txt);
        assertTrue(results, results.matches("[\\d.]+Mbit/s\\|[\\d.]+Mbit/s\\|\\d+ ms\\|\\d+ ms"));
        selector.getChildAt(0).performClick();
        Harness.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Harness.idle(100);
        assertTrue("wake lock released at the end of the run", !activity.wakeLock.isHeld());
        // The video came from the stand-in's watch page; the player's error path ended the step.
        assertEquals(base + "/videoplayback?id=vid1&itag=18", activity.engine.videoUrl);

        assertEquals("[Selecting server, Download, Upload, Ping, Website]",
                captions.subList(0, Math.min(5, captions.size())).toString());
        assertTrue("needle and digits follow download and upload", peak[0] > 0 && peak[1] > 0);
        // The server for MCC 262 was chosen; the test id counts this first mobile test of the day.
        assertEquals("DE", activity.engine.hostIso);
        assertTrue(activity.engine.testId, activity.engine.testId.matches("android_\\d{14}_\\d{8}_\\d{6}_0001_0000_0"));
        // The server records a download once its body is sent, on its own thread.
        Harness.pump(() -> server.transfers().stream()
                .filter(t -> !t.upload && t.path.equals("/testfolder/testvec_25600.bin")).count() == 2);
        long uploads = server.transfers().stream().filter(t -> t.upload).count();
        assertEquals(2, uploads);

        Intent summaryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpeedTestSummary.class.getName(), summaryIntent.getComponent().getClassName());
        assertEquals(10, summaryIntent.getIntExtra("com.tm.speedtest.dl.feedback", 0));
        SpeedTestSummary summary = Robolectric.buildActivity(SpeedTestSummary.class, summaryIntent).setup().get();
        assertEquals(SpeedTestHelper.formatSpeed(summary, activity.engine.mainDownloadResult),
                text(summary, R.id.download_value));
        // Ratings against the reference values: download above its low reference (the test clock runs fast,
        // so measured rates vary with the machine), upload far below.
        assertEquals(R.drawable.result_5, bar(summary, R.id.download_bar));
        assertEquals(R.drawable.result_1, bar(summary, R.id.upload_bar));

        // The report reaches the collector as a manual speed test (mode 2); the result the history.
        Harness.pump(() -> server.reports().stream().anyMatch(r -> "02".equals(r.fields.get("10"))));
        SpeedTestResult2[] history = CoreMediator.getInstance().getSpeedTestResults();
        assertEquals(1, history.length);
        assertEquals(activity.engine.mainDownloadResult, history[0].getSpeed());
    }

    private static int bar(SpeedTestSummary summary, int id) {
        return shadowOf(((android.widget.ImageView) summary.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static WebView webView(SpeedTestActivity activity) {
        ViewGroup dial = (ViewGroup) activity.findViewById(R.id.speedometerR);
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i) instanceof WebView) {
                return (WebView) dial.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Object root, int id) {
        android.view.View view = root instanceof android.app.Activity
                ? ((android.app.Activity) root).findViewById(id) : ((android.view.View) root).findViewById(id);
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }

}
