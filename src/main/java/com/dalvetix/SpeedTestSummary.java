/*
 * Shows the result of one speed test passed in as intent extras. onCreate sets the layout and dims
 * the social and history buttons. onResume reads each measured value together with its "feedback"
 * reference value and turns each pair into a rating. For each metric the rating picks a bar
 * drawable and a label format. Download and upload are rated by SpeedTestHelper.getSpeedRating,
 * ping by getInverseRating, and video load and stall times by ratio thresholds computed here. The
 * share buttons are bound to a SpeedTestShare built from the same extras.
 */
package com.dalvetix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.chart.TabBarController;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.util.Locale;

/**
 * Displays the result of a Speed Test
 *
 */
public class SpeedTestSummary extends Activity {

	/**
	 * Get the right background for the progress bar
	 * @param value the rating, -1 to 4
	 * @return the bar drawable for the rating
	 */
	private Drawable getBarDrawable(int value) {
		// Ratings map to drawables shifted by one: -1 gives result_0, 0 gives result_1, and 4
		// gives result_5. Any other value also falls back to result_0.
		Drawable drawable = null;

		switch (value) {
			case -1:
		        drawable = getResources().getDrawable(Drawable2.result_0);
		        break;
			case 0:
				drawable = getResources().getDrawable(Drawable2.result_1);
				break;
			case 1:
				drawable = getResources().getDrawable(Drawable2.result_2);
				break;
			case 2:
				drawable = getResources().getDrawable(Drawable2.result_3);
				break;
			case 3:
				drawable = getResources().getDrawable(Drawable2.result_4);
				break;
			case 4:
				drawable = getResources().getDrawable(Drawable2.result_5);
				break;
			default:
		        drawable = getResources().getDrawable(Drawable2.result_0);
		        break;
		}

		return drawable;
	}

	/**
	 * Get the right "bubble" text for the rate
	 * @param rate the rating, 0 to 4
	 * @return the format string for the rating
	 */
	private String getRateLabel(int rate) {
		// Ratings 0 to 4 pick rate1 to rate5, and any other value, including -1, gets the rate3
		// label. So a -1 rating shows the lowest bar with the middle text. The returned string is
		// a format pattern that takes the metric name as its argument.
		String returnString = null;

		switch (rate) {
			case 0:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate1);
				break;
			case 1:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate2);
				break;
			case 2:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate3);
				break;
			case 3:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate4);
				break;
			case 4:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate5);
				break;
			default:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_rate3);
		}

		return returnString;
	}

	/**
	 * Get the right "bubble" text for the video rate
	 * @param rate the rating, 0 to 4
	 * @return the format string for the rating
	 */
	private String getVideoRateLabel(int rate) {
		// Same mapping as getRateLabel, but using the video label strings; values outside 0 to 4
		// get video_rate3.
		String returnString = null;

		switch (rate) {
			case 0:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate1);
				break;
			case 1:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate2);
				break;
			case 2:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate3);
				break;
			case 3:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate4);
				break;
			case 4:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate5);
				break;
			default:
				returnString = this.getResources().getString(StringIds.radioopt_gui_statstmspeedtestsummary_video_rate3);
		}

		return returnString;
	}

	/**
	 * Triggered when the archive button gets pressed
	 * @param button the pressed view
	 */
	public void onClickShowArchive(View button) {
		// Start the history activity
		 Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
		 // HistoryActivity is started with the application context.
		 startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Base
		setContentView(LayoutIds.activity_speed_test_summary);

		// Set the alpha
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((ImageView) findViewById(ResourceIds.radioopt_speedtest_social)).setAlpha(204);
			((ImageView) findViewById(ResourceIds.radioopt_speedtest_history)).setAlpha(204);
		} else {
			((ImageView) findViewById(ResourceIds.radioopt_speedtest_social)).setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
			((ImageView) findViewById(ResourceIds.radioopt_speedtest_history)).setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		final StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName());
		b.append(".onDestroy() ended");
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();

		// The tab bar is set up again on every resume, before the extras are read.
		TabBarController.getInstance(this).setup();

		// The results are passed as intent extras
		Bundle extras = getIntent().getExtras();

		// Only a non-empty bundle fills the views; otherwise the layout keeps its default content.
		if (!extras.isEmpty()) {

			// Packed up parameters...
			int ulMeasure = extras.getInt("com.tm.speedtest.ul.measure");
			// getInt returns 0 for a missing key, so absent values are treated as 0.
			int ulFeedback = extras.getInt("com.tm.speedtest.ul.feedback");
			int dlMeasure = extras.getInt("com.tm.speedtest.dl.measure");
			int dlFeedback = extras.getInt("com.tm.speedtest.dl.feedback");
			int pingMeasure = extras.getInt("com.tm.speedtest.ping.measure");
			int pingFeedback = extras.getInt("com.tm.speedtest.ping.feedback");
			int videoLoadTime = extras.getInt("com.tm.speedtest.video.ts.load");
			int videoLoadTimeFeedback = extras.getInt("com.tm.speedtest.video.ts.load.feedback");
			int videoStallTime = extras.getInt("com.tm.speedtest.video.ts.stall");
			int videoStallTimeFeedback = extras.getInt("com.tm.speedtest.video.ts.stall.feedback");

			// An exception at any step leaves the views after that step unfilled.
			try {

				// Share...
				SpeedTestShare sts = new SpeedTestShare(extras);

				// Bind the onclick of the fb/twitter buttons
				View fbbutton = findViewById(ResourceIds.speedtest_summary_facebook);
				// The Facebook button gets its own binding with this activity, while the twitter
				// button uses the generic share click.
				sts.bindFacebookShare(fbbutton, this);

				View twbutton = findViewById(ResourceIds.speedtest_summary_twitter);
				sts.bindShareClick(twbutton);

				// Social media button bind
				View social = findViewById(ResourceIds.radioopt_speedtest_social);
				// The social button shares the same SpeedTestShare instance.
				social.setOnClickListener(new SocialClickListener(sts));

				// Misc
				String unit = " " + this.getResources().getString(StringIds.radioopt_speedo_history_unit_ms);
				// A unit string with a leading space, so a ping of 35 shows as "35 ms".
				int rate = 0;

				// Download
				rate = SpeedTestHelper.getSpeedRating(dlMeasure, dlFeedback);
				// The same rate value picks both the bar and the label text below.
				ImageView downloadBarView = (ImageView) findViewById(ResourceIds.download_bar);
				downloadBarView.setImageDrawable(this.getBarDrawable(rate));

				TextView download1 = (TextView) findViewById(ResourceIds.download_value);
				download1.setText(SpeedTestHelper.formatSpeed(this, dlMeasure));
				TextView download2 = (TextView) findViewById(ResourceIds.download_txt_1);
				// The rate label is used as a format pattern, with the localized word for download
				// filled in.
				download2.setText(String.format(this.getRateLabel(rate), this.getResources().getString(StringIds.radioopt_speedo_feedback_download)));

				// Upload
				rate = SpeedTestHelper.getSpeedRating(ulMeasure, ulFeedback);
				// rate is reused and overwritten for each metric in turn.
				ImageView uploadBarView = (ImageView) findViewById(ResourceIds.upload_bar);
				uploadBarView.setImageDrawable(this.getBarDrawable(rate));

				TextView upload1 = (TextView) findViewById(ResourceIds.upload_value);
				upload1.setText(SpeedTestHelper.formatSpeed(this, ulMeasure));
				TextView upload2 = (TextView) findViewById(ResourceIds.upload_txt_1);
				upload2.setText(String.format(this.getRateLabel(rate), this.getResources().getString(StringIds.radioopt_speedo_feedback_upload)));

				// Ping
				rate = SpeedTestHelper.getInverseRating(pingMeasure, pingFeedback);
				// Ping is rated by getInverseRating rather than getSpeedRating.
				ImageView pingBarView = (ImageView) findViewById(ResourceIds.ping_bar);
				pingBarView.setImageDrawable(this.getBarDrawable(rate));

				TextView ping1 = (TextView) findViewById(ResourceIds.ping_value);
				ping1.setText(pingMeasure + unit);
				TextView ping2 = (TextView) findViewById(ResourceIds.ping_txt_1);
				ping2.setText(String.format(this.getRateLabel(rate), this.getResources().getString(StringIds.radioopt_speedo_feedback_ping)));

				// Video
				if (videoLoadTime > 0 && videoLoadTimeFeedback >= 0) {
					(findViewById(ResourceIds.videosummarygraph)).setVisibility(View.VISIBLE);

					// The enclosing check already requires feedback >= 0, so this branch catches
					// only feedback == 0, which gives rate -1.
					if (videoLoadTimeFeedback <= 0) {
						rate = -1;
					} else {
						// Thresholds are 1.0, 1.2, 1.4 and 1.6 times the reference. With a
						// reference of 2000 ms, a load of 2300 is at most 2400 and rates 3, while
						// 3300 exceeds 3200 and rates 0.
						if (videoLoadTime <= videoLoadTimeFeedback * 1.0) {
							rate = 4;
						} else if (videoLoadTime <= videoLoadTimeFeedback * 1.2) {
							rate = 3;
						} else if (videoLoadTime <= videoLoadTimeFeedback * 1.4) {
							rate = 2;
						} else if (videoLoadTime <= videoLoadTimeFeedback * 1.6) {
							rate = 1;
						} else {
							rate = 0;
						}
					}

					ImageView videoBarLoadTimeView = (ImageView) findViewById(ResourceIds.video_bar_loadtime);
					videoBarLoadTimeView.setImageDrawable(this.getBarDrawable(rate));

					// Load time
					TextView videoLoadTime1 = (TextView) findViewById(ResourceIds.video_loadtime_value);
					// The millisecond value is divided by 1000 and shown with " s", so 2300 shows
					// as "2.3 s".
					videoLoadTime1.setText(String.format(Locale.US, String.valueOf((float) videoLoadTime / 1000.0), "##.##") + " s");
					TextView videoLoadTime2 = (TextView) findViewById(ResourceIds.video_txt_loadtime);
					// The video label is a format pattern, with the localized load-time name
					// filled in.
					videoLoadTime2.setText(String.format(String.format(this.getVideoRateLabel(rate), this.getResources().getString(StringIds.radioopt_speedo_feedback_video_load_time))));

					// Same thresholds, but without the zero-reference case: with a reference of 0,
					// a stall of 0 rates 4 and any positive stall rates 0.
					if (videoStallTime <= videoStallTimeFeedback * 1.0) {
						rate = 4;
					} else if (videoStallTime <= videoStallTimeFeedback * 1.2) {
						rate = 3;
					} else if (videoStallTime <= videoStallTimeFeedback * 1.4) {
						rate = 2;
					} else if (videoStallTime <= videoStallTimeFeedback * 1.6) {
						rate = 1;
					} else {
						rate = 0;
					}

					ImageView videoBar2 = (ImageView) findViewById(ResourceIds.video_bar_stalltime);
					videoBar2.setImageDrawable(this.getBarDrawable(rate));

					// Stall time
					TextView videoStallTime1 = (TextView) findViewById(ResourceIds.video_stalltime_value);
					// Shown like the load time, so 1500 ms displays as "1.5 s".
					videoStallTime1.setText(String.format(Locale.US, String.valueOf((float) videoStallTime / 1000.0), "##.##") + " s");

					TextView videoStallTime2 = (TextView) findViewById(ResourceIds.video_txt_stalltime);
					// The video label for the stall rating, with the localized stall-time name
					// filled in.
					videoStallTime2.setText(String.format(String.format(this.getVideoRateLabel(rate), this.getResources().getString(StringIds.radioopt_speedo_feedback_video_stall_time))));
				} else {
					(findViewById(ResourceIds.videosummarygraph)).setVisibility(View.GONE);
				}

				// Help to dispose the bundle
				extras.clear();

			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}
}
