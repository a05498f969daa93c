/*
 * Posts a speed test result to the user's Facebook feed. onCreate copies the intent extras
 * (comment, picture URL, map URL, timestamp) and the saved access token into static fields. With a
 * valid session it posts right away and finishes; otherwise it opens the authorization dialog with
 * a FacebookDialogListener. postToFacebook reads only those static fields, so onCreate must run
 * first. The post is sent asynchronously, and its result goes to a FacebookPostListener.
 */
package com.dalvetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for posting speedtest results to Facebook
 */
public class SpeedTestFeedbackFacebook extends Activity {
	/**
	 * The static fields below are set in onCreate and read by postToFacebook, and each new
	 * onCreate overwrites them.
	 */
	static Facebook facebook;
    /**
     * Read once when the class loads; an empty string is used when the config key is absent.
     */
    private static final String appId = CoreMediator.getConfig().getString("core.fb.appid", "");
    private static final String[] permissions = new String[] { "publish_stream", "read_stream" };
    static String logTag = "RO.SpeedTestFeedback.Facebook";
	static Handler handler;
	static Context context;
	static String comment;
	static SimpleDateFormat dateFormat;
	static Date date;
	static String pictureUrl;
	static String mapUrl;

	/**
	 * Post to the facebook stream...
	 */
	public final void postToFacebook() {
		try {
	        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	        boolean isTmPlus = false;
	        String appFlavour = "";

	        ConfigStore configStore = CoreMediator.getConfig();
			// The flag only adds "Plus" to the title and action name and picks which store link is
			// posted.
			if (configStore.getBoolean("core.flag.tmplus", false) == true) {
				isTmPlus = true;
			}

			if (isTmPlus) {
				appFlavour = "Plus";
			}

	        Bundle params = new Bundle();
	        params.putString("message", comment);
	        // The timestamp uses the dd.MM.yyyy HH:mm:ss z pattern set in onCreate.
	        params.putString("description", "My Speedtest Results (" + dateFormat.format(date) + ")");
	        params.putString("link", mapUrl);
	        params.putString("name", "Acme Traffic Monitor " + appFlavour);
	        params.putString("caption", " ");
	        params.putString("picture", pictureUrl);

	        JSONArray actions = new JSONArray();

	        JSONObject downloadAction = new JSONObject();
	        downloadAction.put("name","Download Traffic Monitor " + appFlavour + " for Android");
			// With the flag set, the link is the urlgoogleplay string; otherwise it is
			// urlgoogleplay_tm.
			if (configStore.getBoolean("core.flag.tmplus", false)) {
				downloadAction.put("link",context.getString(StringIds.urlgoogleplay));
			} else {
				downloadAction.put("link",context.getString(StringIds.urlgoogleplay_tm));
			}
	        actions.put(downloadAction);

	        // The actions array is passed as its JSON text, holding one entry with a name and a
	        // link.
	        params.putString("actions", actions.toString());

	        // The request returns at once, and the response is handled later by the listener,
	        // which holds this activity.
	        mAsyncRunner.request("/me/feed", params, "POST", new FacebookPostListener(this), null);

		} catch (final Exception e) {
		}
	}

	/**
	 * Starts the thread that runs the toast task
	 * @param value the value passed to the toast task
	 */
	public final void runTask(int value) {
		try {
			// The toast runnable is handed to FeedbackPostThread, which runs it off the calling
			// thread.
			final ToastRunnable toast = new ToastRunnable(this, value);
			final FeedbackPostThread thread = new FeedbackPostThread(this, toast);

			thread.start();
			thread.interrupt();
		} catch (final Exception e) {
		}
	}

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Create context and handler
        	context = getApplicationContext();
        	handler = new Handler();

            // Set up facebook stuff
            facebook = new Facebook(appId);
            // Missing stored values give a null token and an expiry of 0.
            SharedPreferences credentials = getApplicationContext().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
            facebook.setAccessToken(credentials.getString("access_token", null));
            facebook.setAccessExpires(credentials.getLong("expires_in", 0));

            facebook.isSessionValid();

            // Get the speedtest comment
            Intent intent = getIntent();
            comment = intent.getStringExtra("com.tm.speedtest.feedback.comment");
            pictureUrl = intent.getStringExtra("com.tm.speedtest.feedback.picture.url");
            mapUrl = intent.getStringExtra("com.tm.speedtest.feedback.map.url");

            // A missing timestamp defaults to 0, which the Date then holds.
            long timestamp = intent.getLongExtra("com.tm.speedtest.time.timestamp", 0);
			dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
			date = new Date();
			date.setTime(timestamp);

            // Facebook related
            if (!facebook.isSessionValid()) {
            	// Open a new auth window...
                facebook.authorize(this, permissions, -1, new FacebookDialogListener(this));
            } else {
            	// Got a session
            	postToFacebook();
            	// Finishing right after the asynchronous post means the activity does not wait for
            	// the response.
            	finish();
            }
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
