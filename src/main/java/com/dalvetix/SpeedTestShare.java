/*
 * Holds one test's results in static fields filled from intent extras by the constructor, so
 * listeners and tasks in the package can read them without an instance. buildShareUrl packs these
 * values into a Base64 query on the configured base URL. buildShareText and the Twitter listener
 * put a rating sentence, the speeds and a shortened map URL around them. showShareDialog prepares
 * the intent for SpeedTestFeedbackFacebook and starts background tasks for the thumbnail and the
 * share text. The constructor has to run before any of these, because they read appContext and the
 * results.
 */
package com.dalvetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class SpeedTestShare
{

  /**
   * Static, so each new SpeedTestShare overwrites the values that earlier listeners will read.
   */
  static int downloadMeasure;
  static int uploadMeasure;
  static int downloadFeedback;
  static int uploadFeedback;

  static double latitude;
  static double longitude;

  /**
   * Set only by bindFacebookShare and read by FacebookShareClickListener at click time.
   */
  static Activity shareActivity;
  static Context appContext;

  static long timestamp;

  static String networkInfo;
  static int pingMeasure;
  static int pingFeedback;
  /**
   * Both are set by showShareDialog and read by FeedbackSendClickListener when OK is pressed.
   */
  static Intent shareIntent;
  static EditText commentField;

  /**
   * Missing int, long and double extras read as zero and a missing network info as null, as
   * Bundle's defaults give.
   */
  public SpeedTestShare(Bundle extras)
  {
    appContext = CoreMediator.getContext();

    uploadMeasure = extras.getInt("com.tm.speedtest.ul.measure");
    uploadFeedback = extras.getInt("com.tm.speedtest.ul.feedback");

    downloadMeasure = extras.getInt("com.tm.speedtest.dl.measure");
    downloadFeedback = extras.getInt("com.tm.speedtest.dl.feedback");

    pingMeasure = extras.getInt("com.tm.speedtest.ping.measure");
    pingFeedback = extras.getInt("com.tm.speedtest.ping.feedback");

    timestamp = extras.getLong("com.tm.speedtest.time.timestamp");

    latitude = extras.getDouble("com.tm.speedtest.location.latitude");
    longitude = extras.getDouble("com.tm.speedtest.location.longitude");

    networkInfo = extras.getString("com.tm.speedtest.network.info");
  }


  public static String buildShareText()
  {
    String result = "";

    // The result object exists only for the overall rating; the ping measure fills both ping
    // minima, so ICMP and HTTP ping see the same value.
    SpeedTestResult2 data = new SpeedTestResult2();
    data.setDownloadSpeed(downloadMeasure);
    data.setDownloadFeedback(downloadFeedback);

    data.setUploadSpeed(uploadMeasure);
    data.setUploadFeedback(uploadFeedback);

    data.setMinHigh((double) pingMeasure);
    data.setMinLow(pingMeasure);
    data.setPingFeedback(pingFeedback);

    switch (SpeedTestHelper.getOverallRating(data))
    {
      case 401:
        result = result + appContext.getString(StringIds.radioopt_facebook_share_better);
        break;
      case 402:
        result = result + appContext.getString(StringIds.radioopt_facebook_share_good);
        break;
      case 403:
        result = result + appContext.getString(StringIds.radioopt_facebook_share_worse);
        break;
      // Any rating other than 401, 402 or 403 returns an empty text without building or shortening
      // a URL.
      default:
        return "";
    }

    result += " " + networkInfo + " " + appContext.getString(StringIds.radioopt_facebook_share_with_tm);

    result += appContext.getString(StringIds.radioopt_speedo_txt_download) + ": " + SpeedTestHelper.formatSpeedMbps(appContext, downloadMeasure, 2) + " & ";

    result += appContext.getString(StringIds.radioopt_speedo_txt_upload) + ": " + SpeedTestHelper.formatSpeedMbps(appContext, uploadMeasure, 2);

    // shortenUrl makes a network request, so the caller's thread waits for it: call this off the
    // UI thread.
    result = result + " " + appContext.getString(StringIds.radioopt_share_details) + " " + shortenUrl(buildShareUrl(ShareUrlType.MAP));

    return result;
  }

  /**
   * urlType minus one indexes ShareUrlTypeSwitch.cases, which maps MAP, PICTURE and THUMBNAIL to
   * 1, 2 and 3. A type it has no entry for reads 0 and falls to picture.php, and a type outside 1
   * to the number of types throws ArrayIndexOutOfBoundsException.
   */
  public static String buildShareUrl(int urlType)
  {
    String script;
    switch (ShareUrlTypeSwitch.cases[urlType - 1])
    {
      case 1:
        script = "index.php";
        break;
      case 2:
        script = "picture.php";
        break;
      case 3:
        script = "picture_black.php";
        break;
      default:
        script = "picture.php";
    }

    String hHm = "";
    try
    {
      // On HTC only the model is used, for example "One"; otherwise the upper-cased manufacturer
      // and the model. If this fails the label stays empty.
      hHm = Build.MANUFACTURER.equals("HTC") ? Build.MODEL : Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
    }
    catch (Exception ignored)
    {
    }

    ConfigStore configStore = CoreMediator.getConfig();

    String plusVersion = configStore.getBoolean("core.flag.tmplus", false) ? "Plus" : "";
    String url = configStore.getString("core.fb.fburl", "");
    // When both coordinates are exactly 0.0 the script is forced to picture.php, so for example a
    // MAP request without a location gets picture.php instead of index.php.
    url = url + (longitude == 0.0D && latitude == 0.0D ? "picture.php" : script);

    // The values are joined without escaping; the Base64 step below carries them as the single res
    // parameter.
    String query = "dlm=" + downloadMeasure + "&ulm=" + uploadMeasure + "&pm=" + pingMeasure + "&dla=" + downloadFeedback + "&ula=" + uploadFeedback + "&pa=" + pingFeedback + "&tm=" + plusVersion + "&hm=" + hHm + "&op=" + networkInfo + "&lon=" + longitude + "&lat=" + latitude + "&time=" + timestamp;

    // Flag 2 is Base64.NO_WRAP, so the encoded query has no line breaks inside the URL. getBytes
    // uses the platform's default charset.
    query = Base64.encodeToString(query.getBytes(), 2);
    return url + "?res=" + query;
  }

  public static String encodeUrl(String url)
  {
    try
    {
      return URLEncoder.encode(url, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is a charset every Java platform must support, so this branch is not expected to
      // run.
      throw new RuntimeException("URLEncoder.encode() failed for " + url);
    }

  }

  public static void showShareDialog(Activity activity)
  {
    DialogOptions options = new DialogOptions();
    options.setTitle(activity.getString(StringIds.radioopt_facebook_share_dlg_title));
    options.setPositiveText(activity.getString(StringIds.radioopt_general_ok));
    options.setPositiveListener(new FeedbackSendClickListener());

    options.setCancelText(activity.getString(StringIds.radioopt_general_cancel));
    // Cancel only dismisses the dialog; nothing is sent.
    options.setCancelListener(DialogHelper.createDismissListener());

    View v = LayoutInflater.from(activity).inflate(LayoutIds.dialog_speed_facebook, null);

    options.setContent(v);

    // The extras are filled in now (the short map URL by ShareTextTask); pressing OK only adds
    // the comment.
    shareIntent = new Intent(appContext, SpeedTestFeedbackFacebook.class);
    shareIntent.putExtra("com.tm.speedtest.feedback.picture.url", buildShareUrl(ShareUrlType.PICTURE));
    shareIntent.putExtra("com.tm.speedtest.time.timestamp", timestamp);

    ImageView minimap = (ImageView) v.findViewById(ResourceIds.speedtest_result_min);
    try
    {
      String url = buildShareUrl(ShareUrlType.THUMBNAIL);
      // The thumbnail is downloaded off the UI thread and shown when it arrives. On any failure
      // the minimap is left without an image.
      BitmapDownloadTask task = new BitmapDownloadTask(minimap);
      task.execute(url);
    }
    catch (Exception ignored)
    {
    }

    // Set before the dialog is shown, because the OK listener reads the comment from this static
    // field.
    commentField = (EditText) v.findViewById(ResourceIds.editComment);
    // The short map URL and the share text need the network; ShareTextTask fetches them off the
    // UI thread and puts them in place.
    new ShareTextTask().execute(buildShareUrl(ShareUrlType.MAP));

    DialogHelper.showDialog(activity, options);
  }

  /**
   * On IOException the long URL is returned unchanged; other exceptions propagate. The service
   * is the setting core.url.shorten. Makes a network request: call it off the UI thread.
   */
  static String shortenUrl(String url)
  {
    try
    {
      // The long URL is percent-encoded as a query value. When core.url.shorten is unset, the
      // built-in default service is used.
      url = fetchShortUrl(CoreMediator.getConfig().getString("core.url.shorten", "http://short.example") + "/shorten?url=" + encodeUrl(url));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return url;
  }

  /**
   * Returns at most the first 100 characters of the response body, trimmed. A connect timeout of
   * 1.5 s or a read timeout of 1 s surfaces as an IOException, so shortenUrl then keeps the long
   * URL.
   */
  private static String fetchShortUrl(String url) throws IOException
  {
    InputStream is = null;
    try
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

      conn.setReadTimeout(1000);
      conn.setConnectTimeout(1500);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);

      conn.connect();

      is = conn.getInputStream();

      Reader reader = new InputStreamReader(is, "UTF-8");

      char[] buffer = new char[100];

      // One read call fills at most 100 chars; the unfilled tail stays '\0', which trim below
      // removes because it strips every character up to U+0020.
      reader.read(buffer);

      String str = new String(buffer);

      str = str.trim();

      return str;
    }
    finally
    {
      // Only the stream is closed here; the connection is not disconnected.
      if (is != null)
      {
        is.close();
      }
    }
  }

  public final void bindShareClick(View shareButton)
  {
    shareButton.setOnClickListener(new TwitterShareClickListener(this));
  }

  /**
   * The activity must be stored before any click, because the listener reads shareActivity rather
   * than the argument.
   */
  public final void bindFacebookShare(View shareButton, Activity activity)
  {
    shareActivity = activity;
    shareButton.setOnClickListener(new FacebookShareClickListener(this));
  }
}
