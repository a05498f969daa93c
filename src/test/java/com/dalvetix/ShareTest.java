package com.dalvetix;

import static com.dalvetix.StoredTests.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.tm.Harness;
import com.tm.R;
import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.CoreMediator;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Sharing a result from the summary. Twitter gets the text and the short map link, fetched
 * off the UI thread from the short-URL service (a setting); the link leads to the result's map
 * page. Facebook's dialog fills in its text and thumbnail when they arrive; the post screen, which
 * cannot sign in, says so and closes, and a stored session's failed post is reported the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void twitterAndFacebookShareWithTheShortMapLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Harness.startServer();
        String base = server.baseUrl();
        CoreMediator.getConfig().setValue("core.url.shorten", base);
        CoreMediator.getConfig().setValue("core.fb.fburl", base + "/");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Harness.write(server.dataDir(), "web/picture_black.php", png.toByteArray());

        Intent result = new Intent(app, SpeedTestSummary.class).putExtra("com.tm.speedtest.dl.measure", 8000)
                .putExtra("com.tm.speedtest.dl.feedback", 8000).putExtra("com.tm.speedtest.ul.measure", 2000)
                .putExtra("com.tm.speedtest.ul.feedback", 2000).putExtra("com.tm.speedtest.ping.measure", 40)
                .putExtra("com.tm.speedtest.ping.feedback", 40).putExtra("com.tm.speedtest.network.info", "LTE")
                .putExtra("com.tm.speedtest.location.latitude", 48.137).putExtra("com.tm.speedtest.location.longitude", 11.575);
        SpeedTestSummary summary = Robolectric.buildActivity(SpeedTestSummary.class, result).setup().get();

        summary.findViewById(R.id.speedtest_summary_twitter).performClick();
        assertNull("the tap returns before the short link is fetched", shadowOf(app).peekNextStartedActivity());
        pump(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri tweet = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("twitter.com", tweet.getHost());
        assertTrue(tweet.getQueryParameter("text").startsWith("My internet connection is faster than average: LTE"));
        assertEquals(base + "/s/1", tweet.getQueryParameter("url"));
        HttpURLConnection link = (HttpURLConnection) new URL(base + "/s/1").openConnection();
        link.setInstanceFollowRedirects(false);
        String mapPage = link.getHeaderField("Location");
        assertTrue(mapPage, mapPage.startsWith(base + "/index.php?res="));
        String query = new String(Base64.decode(mapPage.substring(mapPage.indexOf("res=") + 4), 0));
        assertTrue(query, query.startsWith("dlm=8000&ulm=2000&pm=40&dla=8000") && query.contains("&lat=48.137"));

        // Facebook: the dialog opens at once; text and thumbnail follow.
        summary.findViewById(R.id.speedtest_summary_facebook).performClick();
        AlertDialog dialog = DialogHelper.getDialog();
        EditText comment = (EditText) dialog.findViewById(R.id.editComment);
        ImageView minimap = (ImageView) dialog.findViewById(R.id.speedtest_result_min);
        assertEquals("", comment.getText().toString());
        pump(() -> comment.length() > 0 && minimap.getDrawable() != null);
        assertTrue(comment.getText().toString().endsWith("Details: " + base + "/s/1"));
        dialog.findViewById(R.id.button_ok_main).performClick();
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/s/1", post.getStringExtra("com.tm.speedtest.feedback.map.url"));

        SpeedTestFeedbackFacebook facebook = Robolectric.buildActivity(SpeedTestFeedbackFacebook.class, post).setup().get();
        pump(() -> "Facebook sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(facebook.isFinishing());
        app.getSharedPreferences("facebook-credentials", 0).edit().putString("access_token", "token").commit();
        facebook = Robolectric.buildActivity(SpeedTestFeedbackFacebook.class, post).setup().get();
        pump(() -> "Posting on Facebook failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(facebook.isFinishing());
    }
}
