package com.dalvetix;

import android.os.AsyncTask;

/**
 * Fetches what the share dialog needs from the network, off the UI thread: the short map URL for
 * the post and the share text, which holds it too. Both are put in place when they arrive.
 */
final class ShareTextTask extends AsyncTask<String, Integer, String[]>
{
  @Override
  protected String[] doInBackground(String... args)
  {
    return new String[] { SpeedTestShare.shortenUrl(args[0]), SpeedTestShare.buildShareText() };
  }

  @Override
  protected void onPostExecute(String[] result)
  {
    SpeedTestShare.shareIntent.putExtra("com.tm.speedtest.feedback.map.url", result[0]);
    SpeedTestShare.commentField.setText(result[1]);
  }
}
