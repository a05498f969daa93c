package com.dalvetix;

import android.os.AsyncTask;

/**
 * Shortens the map URL off the UI thread, then opens the tweet with the text.
 */
final class TweetTask extends AsyncTask<String, Integer, String>
{
  final String text;

  TweetTask(String text)
  {
    this.text = text;
  }

  @Override
  protected String doInBackground(String... args)
  {
    return SpeedTestShare.shortenUrl(args[0]);
  }

  @Override
  protected void onPostExecute(String url)
  {
    TwitterShareClickListener.openTweet(text, url);
  }
}
