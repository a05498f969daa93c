/*
 * On click it rates the test held in SpeedTestShare's static fields and builds a tweet text from
 * the rating, network info and speeds. It then hands the text and the long map URL to TweetTask.
 * openTweet percent-encodes both into a Twitter intent URL and points the VIEW intent at an
 * installed Twitter app when one is found.
 */
package com.dalvetix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.tm.resources.StringIds;

import java.util.List;

final class TwitterShareClickListener
  implements View.OnClickListener
{
  final SpeedTestShare share;

  TwitterShareClickListener(SpeedTestShare share)
  {
    this.share = share;
  }

  @Override
  public final void onClick(View v)
  {
    // As in buildShareText, the object exists only for the rating, and the ping fills both minima.
    SpeedTestResult2 data = new SpeedTestResult2();
    data.setDownloadSpeed(SpeedTestShare.downloadMeasure);
    data.setDownloadFeedback(SpeedTestShare.downloadFeedback);

    data.setUploadSpeed(SpeedTestShare.uploadMeasure);
    data.setUploadFeedback(SpeedTestShare.uploadFeedback);

    data.setMinHigh((double) SpeedTestShare.pingMeasure);
    data.setMinLow(SpeedTestShare.pingMeasure);
    data.setPingFeedback(SpeedTestShare.pingFeedback);

    String text = "";
    buildText:
    {
      // 401 gives the better text, 402 good and 403 worse; the text gets no URL here, since
      // openTweet passes the URL as its own parameter.
      switch (SpeedTestHelper.getOverallRating(data))
      {
        case 401:
          text = text + SpeedTestShare.appContext.getString(StringIds.radioopt_twitter_share_better);
          break;
        case 403:
          text = text + SpeedTestShare.appContext.getString(StringIds.radioopt_twitter_share_worse);
          break;
        case 402:
          text = text + SpeedTestShare.appContext.getString(StringIds.radioopt_twitter_share_good);
          break;
        default:
          // Unrated results are shared without any text
          break buildText;
      }

      // Each later part starts with a space, so the texts stay apart; after " & " the upload part
      // adds a second space.
      text = text + " " + SpeedTestShare.networkInfo;

      text = text + " " + SpeedTestShare.appContext.getString(StringIds.radioopt_facebook_share_with_tm);

      text = text + " " + SpeedTestShare.appContext.getString(StringIds.radioopt_twitter_share_download) + ": " + SpeedTestHelper.formatSpeedMbps(SpeedTestShare.appContext, SpeedTestShare.downloadMeasure, 2) + " & ";

      text = text + " " + SpeedTestShare.appContext.getString(StringIds.radioopt_twitter_share_upload) + ": " + SpeedTestHelper.formatSpeedMbps(SpeedTestShare.appContext, SpeedTestShare.uploadMeasure, 2);

      text = text + " " + SpeedTestShare.appContext.getString(StringIds.radioopt_share_details);
    }

    // The short map URL needs the network: TweetTask fetches it off the UI thread and then opens
    // the tweet.
    new TweetTask(text).execute(SpeedTestShare.buildShareUrl(ShareUrlType.MAP));
  }

  /**
   * Opens the tweet form with the text and the short map URL.
   */
  static void openTweet(String text, String url)
  {
    // Both values are percent-encoded, so spaces and "&" in the text cannot split the query;
    // URLEncoder turns spaces into "+".
    String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", new Object[] { SpeedTestShare.encodeUrl(text), SpeedTestShare.encodeUrl(url) });

    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(tweetUrl));
    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which a start from the application context
    // needs.
    intent.addFlags(268435456);

    PackageManager packManager = SpeedTestShare.appContext.getPackageManager();
    List resolvedInfos = packManager.queryIntentActivities(intent, 0);
    int size = resolvedInfos.size();
    // Each handler whose package starts with "com.twitter" is set as the target, so the last match
    // wins. With no match the intent is left for any app that handles the URL.
    for (int i = 0; i < size; i++)
    {
      ResolveInfo info = (ResolveInfo)resolvedInfos.get(i);
      if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
      {
        intent.setPackage(info.activityInfo.packageName);
      }
    }

    SpeedTestShare.appContext.startActivity(intent);
  }
}
