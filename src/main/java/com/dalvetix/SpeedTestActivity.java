/*
 * Runs a speed test screen that measures download, upload and ping, times a web page load and can
 * play a test video, each step started through SpeedTestRunner and reported back to onProgress as
 * a numeric code. onProgress updates the dial, the digit images and the result rows for each code,
 * then starts the next step with engine.runTest or posts a later code to engine.handler; codes
 * such as 201, 312, 401, 21 and 101 that are posted this way each have their own case there. A
 * failed or aborted step marks the later rows skipped and returns to the start state through
 * scheduleNextStep. A finished run calls showResults, which may wait for server feedback before
 * opening SpeedTestSummary. The cases share fields such as lastValue, playTime, the feedback
 * dialog and the views created per step, and startTest acquires a screen wake lock that
 * resetToStart and onStop release.
 */
package com.dalvetix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.R;
import com.tm.chart.TabBarController;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.LocalPreferences;
import com.tm.prefs.local.PrefStore;
import com.tm.usage.UsageInitializer;
import com.tm.database.AppHelper;
import com.tm.database.DialogFactory;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.ImageLoadTask;
import com.tm.database.NetworkUtils;

/**
 * Serves two handlers: handleMessage is the callback of the activity's own handler made in
 * onCreate, and onProgress receives the step codes of the SpeedTestRunner it is registered with
 * through setResultListener.
 */
public class SpeedTestActivity extends Activity implements Handler.Callback, ProgressCallback {

    /**
     * Upper end of the dial's last band in speedToAngle, and also the value passed to
     * engine.setTimeout in onCreate. It is not final, so changing it moves both.
     */
    private static int maxSpeed = 150000;

    CustomVideoView videoView;

    TextView loadTimeText;
    TextView playTimeText;
    TextView stallTimeText;

    TextView videoText;
    ProgressBar videoProgressBar;
    SpeedTestRunner engine;
    ImageView needleView;
    ImageView speedoView;

    Handler handler;
    String statusText;
    AlertDialog dialog;
    /**
     * Counts code-200 messages on the activity's own handler; it goes back to 0 only after the
     * selector strip has been scrolled.
     */
    int videoCompletedCount = 0;

    /**
     * Holds what settings.getVideoIds() returned in showVideoSelector; handleMessage compares its
     * length with videoCompletedCount.
     */
    String[] videoUrls;

    @Override
    public boolean handleMessage(Message msg) {
        // Code 200 comes in on the activity's own handler, which showVideoSelector hands to each
        // thumbnail ImageLoadTask. Once as many of these messages as there are video ids have
        // arrived, the strip is scrolled by 200 dp. If the strip is missing or not visible at that
        // moment, the count is left as it is, so each later message tries the scroll again.
        switch (msg.what) {
        case 200:
            videoCompletedCount++;
            if (videoCompletedCount >= this.videoUrls.length) {
                HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.videoselectorR);
                if (sv == null || sv.getVisibility() != View.VISIBLE) {
                    break;
                }
                int sw = (int) AppHelper.dpToPixels(200.0F);
                sv.post(new ScrollRunnable(this, sv, sw));
                videoCompletedCount = 0;
            }

            break;
        default: // nothing to do
            break;
        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;

    }

    /**
     * True only while the video plays; set through setFullscreen, and onConfigurationChanged picks
     * the full-screen layout only when it is true and the orientation is landscape.
     */
    boolean fullscreen = false;

    /**
     * Switches the video area between two layouts. In landscape with fullscreen set, the video
     * container fills the screen on black and the text container with the load, play and stall
     * times is laid over its bottom edge. In every other case the container keeps a 65 dp bottom
     * margin, is transparent, and the text sits below the video. The views are found by id, so
     * setContentView must have run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout rltLayout = (RelativeLayout) findViewById(R.id.testVideoRlt);
        LinearLayout ll = (LinearLayout) findViewById(R.id.videoTextContainer);

        // The text container is made visible in both branches before it is positioned.
        ll.setVisibility(View.VISIBLE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreen) {

            super.onConfigurationChanged(newConfig);

            RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fparams.setMargins(0, 0, 0, 0);
            rltLayout.setLayoutParams(fparams);
            rltLayout.setBackgroundColor(Color.BLACK);
            rltLayout.requestLayout();
            rltLayout.invalidate();

            RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the text container to the bottom of the full-screen container, over the video
            // rather than below it.
            trParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.video_view);
            trParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            trParams.setMargins(0, (int) AppHelper.dpToPixels(20.0F), 0, 0);
            ll.setLayoutParams(trParams);

            // A translucent black, so the video stays visible behind the overlaid text.
            ll.setBackgroundColor(Color.parseColor("#3E000000"));
            ll.bringToFront();
            ll.invalidate();

        } else {

            RelativeLayout.LayoutParams fparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fparams.setMargins(0, 0, 0, (int) AppHelper.dpToPixels(65.0F));
            rltLayout.setLayoutParams(fparams);
            rltLayout.setBackgroundColor(Color.TRANSPARENT);
            rltLayout.requestLayout();
            rltLayout.invalidate();

            RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            trParams.addRule(RelativeLayout.BELOW, R.id.video_view);
            trParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            trParams.setMargins(0, (int) AppHelper.dpToPixels(20.0F), 0, 0);
            ll.setLayoutParams(trParams);

            ll.setBackgroundColor(Color.TRANSPARENT);
            ll.bringToFront();
            ll.invalidate();
        }
    }

    /**
     * Maps a speed to the needle's rotation in degrees. The scale has six bands ending at 2000,
     * 5000, 10000, 25000, 50000 and maxSpeed. Each band spans 45 degrees, and speedSetResolution
     * holds each band's width, so the dial runs from -45 at 0 to about 225 at maxSpeed. Example:
     * 7500 lies in the band 5000 to 10000 (j = 2), giving 45 + 2501 × 45 / 5000 ≈ 67.5 degrees.
     */
    private static float speedToAngle(int value) {
        float result = 0.0F;

        float[] speeds = { 2000.0F, 5000.0F, 10000.0F, 25000.0F, 50000.0F, maxSpeed };

        float[] angleSetResolution = { 45.0F, 45.0F, 45.0F, 45.0F, 45.0F, 45.0F };

        float[] speedSetResolution = { 2000.0F, 3000.0F, 5000.0F, 15000.0F, 25000.0F, 100000.0F };

        // The first band starts at -45 degrees: 0 gives -45, 1000 gives -22.5 and 2000 gives 0.
        if (value <= speeds[0]) {
            result = -45 + value * (angleSetResolution[0] / speedSetResolution[0]);
        } else {

            int j = 1;

            // The loop stops at the first band whose formula sets a non-zero result. A value above
            // maxSpeed matches no band and leaves the result at 0, the same angle as 2000.
            while ((j < speeds.length) && (result == 0.0F)) {
                if ((value > speeds[(j - 1)]) && (value <= speeds[j])) {
                    // Because of the +1, a value just above a band's start lands slightly past
                    // that band's base angle of 45 × (j − 1). A matched band therefore never
                    // yields exactly 0, so the loop's stop test works even for the first band
                    // above 2000.
                    result = 45 * (j - 1) + (value - speeds[(j - 1)] + 1.0F) * (angleSetResolution[j] / speedSetResolution[j]);
                }
                j++;
            }
        }

        return result;
    }

    /**
     * Rotation last started on needleView; replaced on each updateSpeedometer call and dropped by
     * hideSpeedometer.
     */
    Animation needleAnimation;
    /**
     * elapsedRealtime of the last redraw that updateSpeedThrottled let through, in milliseconds.
     */
    long lastUpdateTime;

    /**
     * Bundle key under which playVideoUrl passes a custom video URL along with code 705.
     */
    private static final String CUSTOM_VIDEO_URL_KEY = "KEY_CUSTOM_VIDEO_URL";

    /**
     * Shared by the start button and the dial image. startTest takes it off the dial during a run
     * and resetToStart puts it back, so tapping the dial does nothing while a run is going.
     */
    View.OnClickListener listener = new StartOrRunClickListener(this);

    /**
     * The six digit and comma views currently in linLayout, rebuilt on every updateSpeedometer
     * call.
     */
    ImageView[] numbers;
    LinearLayout linLayout;

    Button btnStart;
    Button btnHistory;

    /**
     * Web view of the website step; created in case 401 and freed by releaseWebView.
     */
    WebView webGlb;

    TabBarController tbc;

    /**
     * Screen-bright wake lock made in onCreate. It stays null if no PowerManager is returned, and
     * both startTest and releaseWakeLock check for that.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Shows a result row's bar and sets its percentage; the download and upload progress cases use
     * it with the live percentage.
     */
    private void showProgressBar(int progressBarId, int progress) {
        ProgressBar mProgress = (ProgressBar) findViewById(progressBarId);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(progress);
    }

    private void setSpeedText(String txt) {
        TextView txtView = (TextView) findViewById(R.id.textview_speedo);
        txtView.setText(txt);
    }

    /**
     * Speed test configuration from CoreMediator; its boolean flags decide whether the HTTP ping,
     * website and video steps run.
     */
    SpeedTestConfig settings;

    /**
     * With false, a configuration retained by getLastNonConfigurationInstance, if any, is replayed
     * through the base class with portrait orientation, and portrait is then forced. With true,
     * the sensor may choose the orientation. Case 701 is the only caller passing true and case 700
     * the only one passing false.
     */
    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;

        if (fullscreen == false) {
            Configuration newConfig = (Configuration) getLastNonConfigurationInstance();
            if (newConfig != null) {
                newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;

                super.onConfigurationChanged(newConfig);
            }

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }
    }

    /**
     * Returns the screen to the dial view. The video texts and view are hidden first. The dial,
     * button bars, spinner and selector are rearranged only when one of the nine checked views was
     * visible, so a call in plain dial state leaves that layout alone. The four result rows, their
     * bars and the digit images are reset on every call.
     */
    final void resetUi() {
        boolean videoViewVisible = false;
        boolean videoTxtVisible = false;
        boolean loadTxtVisible = false;
        boolean playTxtVisible = false;
        boolean stallTxtVisible = false;
        boolean bottomBarVisible = false;
        boolean progressBarVisible = false;
        boolean videoSelectorVisible = false;
        boolean videoHintTxtVisible = false;

        // These video views stay null until case 701 first creates or looks them up, hence the
        // null checks.
        if (videoView != null) {
            videoViewVisible = videoView.getVisibility() == View.VISIBLE;
            videoView.setVisibility(View.GONE);
        }

        if (videoText != null) {
            videoTxtVisible = videoText.getVisibility() == View.VISIBLE;
            videoText.setVisibility(View.GONE);
        }

        if (loadTimeText != null) {
            loadTxtVisible = loadTimeText.getVisibility() == View.VISIBLE;
            loadTimeText.setVisibility(View.GONE);
        }

        if (playTimeText != null) {
            playTxtVisible = playTimeText.getVisibility() == View.VISIBLE;
            playTimeText.setVisibility(View.GONE);
        }

        if (stallTimeText != null) {
            stallTxtVisible = stallTimeText.getVisibility() == View.VISIBLE;
            stallTimeText.setVisibility(View.GONE);
        }

        // These four lookups have no null check, so resetUi needs the layout set in onCreate.
        View v = findViewById(R.id.elem_speedtest_sec_button_bar);
        bottomBarVisible = v.getVisibility() == View.VISIBLE;

        v = findViewById(R.id.progressBar);
        progressBarVisible = v.getVisibility() == View.VISIBLE;

        v = findViewById(R.id.videoselectorR);
        videoSelectorVisible = v.getVisibility() == View.VISIBLE;

        v = findViewById(R.id.videoHintTxt);
        videoHintTxtVisible = v.getVisibility() == View.VISIBLE;

        if (viewNeedsReset(videoViewVisible, videoTxtVisible, loadTxtVisible, playTxtVisible,
                stallTxtVisible, bottomBarVisible, progressBarVisible, videoSelectorVisible,
                videoHintTxtVisible)) {

            findViewById(R.id.speedo).setVisibility(View.VISIBLE);
            findViewById(R.id.needle).setVisibility(View.VISIBLE);
            findViewById(R.id.numbercontainer).setVisibility(View.VISIBLE);
            findViewById(R.id.textview_speedo).setVisibility(View.VISIBLE);

            RelativeLayout rltResultBar = (RelativeLayout) findViewById(R.id.elem_speedtest_result_bar);
            rltResultBar.setVisibility(View.GONE);

            RelativeLayout rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_start_history_button_bar);
            rlt.setVisibility(View.VISIBLE);

            rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_sec_button_bar);
            rlt.setVisibility(View.GONE);

            ProgressBar pBar = (ProgressBar) findViewById(R.id.progressBar);
            pBar.setVisibility(View.GONE);

            HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.videoselectorR);
            hsv.setVisibility(View.GONE);

            rlt = (RelativeLayout) findViewById(R.id.testVideoRlt);
            rlt.setVisibility(View.GONE);

            TextView txtView = (TextView) findViewById(R.id.videoHintTxt);
            txtView.setText(getString(R.string.radioopt_speedo_video_selection));
            txtView.setVisibility(View.GONE);
        }

        TextView txtView = (TextView) findViewById(R.id.speedtest_download_txt);
        txtView.setText("-");

        txtView = (TextView) findViewById(R.id.speedtest_upload_txt);
        txtView.setText("-");

        txtView = (TextView) findViewById(R.id.speedtest_ping_txt);
        txtView.setText("-");

        txtView = (TextView) findViewById(R.id.speedtest_website_txt);
        txtView.setText("-");

        ProgressBar mProgress;

        // download
        mProgress = (ProgressBar) findViewById(R.id.ProgressBarDownload);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        // upload
        mProgress = (ProgressBar) findViewById(R.id.ProgressBarUpload);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        // ping
        mProgress = (ProgressBar) findViewById(R.id.ProgressBarPing);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        // web
        mProgress = (ProgressBar) findViewById(R.id.ProgressBarWebsite);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);

        // linLayout may be null, in which case the digit reset is skipped. The loop writes from
        // the right: zeros into children 5, 4, 3, 1 and 0 and the comma into child 2 (i = 3),
        // which matches the layout updateSpeedometer uses for values below 100000.
        if (linLayout != null) {
            for (int i = 0; i < 6; i++) {
                if (i == 3) {
                    ImageView img = (ImageView) linLayout.getChildAt(5 - i);
                    img.setImageResource(R.drawable.speedometer_comma);
                } else {
                    ImageView img = (ImageView) linLayout.getChildAt(5 - i);
                    img.setImageResource(R.drawable.speedometer_number_00);
                }
            }
        }
    }

    /**
     * True if any one of the nine recorded visibilities is true.
     */
    private boolean viewNeedsReset(boolean videoViewVisible, boolean videoTxtVisible,
            boolean loadTxtVisible, boolean playTxtVisible, boolean stallTxtVisible,
            boolean bottomBarVisible, boolean progressBarVisible, boolean videoSelectorVisible,
            boolean videoHintTxtVisible) {
        return videoViewVisible || videoTxtVisible || loadTxtVisible || playTxtVisible
                || stallTxtVisible || bottomBarVisible || progressBarVisible || videoSelectorVisible
                || videoHintTxtVisible;
    }

    private void setSpeedTextRes(int txt) {
        TextView txtView = (TextView) findViewById(R.id.textview_speedo);
        txtView.setText(txt);
    }

    /**
     * Clock reading of the previous play-time tick; set in cases 701 and 702 and moved forward in
     * 704.
     */
    long lastTickTime;
    /**
     * Play time in milliseconds summed by case 704; zeroed when a video starts.
     */
    long playTime;

    /**
     * Speed last handed to the dial, used as the start angle of the next needle animation; zeroed
     * before the upload and on return to start.
     */
    int lastValue;

    /**
     * Redraws at most once per 100 ms of elapsedRealtime, and calls that come sooner are dropped
     * rather than queued. The callers still store each new speed in lastValue, so the next redraw
     * starts its needle from the latest reported speed. Example: updates at 0, 40 and 120 ms
     * redraw at 0 and 120 only.
     */
    private void updateSpeedThrottled(int fromValue, int toValue) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastUpdateTime >= 100) {
            lastUpdateTime = currentTime;
            updateSpeedometer(fromValue, toValue);
        }
    }

    /**
     * Static and given the activity so the listeners can act on it. The positive button runs a
     * DeclineClickListener and cancelling the dialog runs an AcceptClickListener, exactly as the
     * two variables are wired here.
     */
    static void showWarningHint(SpeedTestActivity activity) {
        AcceptClickListener cancelListener = new AcceptClickListener(activity);
        DeclineClickListener confirmListener = new DeclineClickListener(activity);
        String title = activity.getString(R.string.radioopt_general_warning_hint);
        String message = activity.getString(R.string.radioopt_speedo_hint);
        DialogOptions options = new DialogOptions();
        options.setTitle(title);
        options.setMessage(message);
        options.setPositiveListener(confirmListener);
        options.setPositiveText(activity.getString(R.string.radioopt_general_ok_do_not_ask));
        options.setCancelListener(cancelListener);
        DialogHelper.showDialog(activity, options);
    }

    /**
     * 
     * @param url
     *            - custom video URL, or null.
     */
    void playVideoUrl(String url) {
        // Replaces the dial with the spinner, then asks the engine to start the video step with
        // code 705 one second later. With a URL, the message carries it under
        // CUSTOM_VIDEO_URL_KEY; with null, the message has no data.
        hideSpeedometer();

        ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar);
        mProgress.setVisibility(View.VISIBLE);

        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString(CUSTOM_VIDEO_URL_KEY, url);
            Message msg = new Message();
            msg.what = 705;
            msg.setData(bundle);
            engine.handler.sendMessageDelayed(msg, 1000);
        } else {
            engine.handler.sendEmptyMessageDelayed(705, 1000);
        }
    }

    private void setPingSkipped() {
        TextView txtView = (TextView) findViewById(R.id.speedtest_ping_txt);
        txtView.setText(getString(R.string.radioopt_speedo_txt_skipped));
    }

    /**
     * Redraws the digit display and rotates the needle from fromValue to toValue. Below 100000 the
     * digits read d4 d3 , d2 d1 d0 of toValue, so 12345 shows as 12,345. From 100000 up the value
     * is first divided by 10 and the comma moves one place right, so 123456 shows as 123,45. Only
     * the lowest five digits are drawn, so from 1000000 up the leading digit is lost.
     */
    private void updateSpeedometer(int fromValue, int toValue) {
        boolean flag = true;

        // flag is true from 100000 up and selects the layout with the comma at child 3.
        if (toValue < 100000) {
            flag = false;
        }

        // All six views are replaced on every call. The images set here are placeholders until the
        // digit loop below overwrites the five non-comma views.
        linLayout.removeAllViews();
        numbers = new NumberView[6];
        int displayValue = toValue;
        try {
            numbers[0] = new NumberView(this, 1);
            numbers[0].setImageResource(R.drawable.speedometer_number_00);

            numbers[1] = new NumberView(this, 1);
            numbers[1].setImageResource(R.drawable.speedometer_number_00);

            numbers[4] = new NumberView(this, 1);
            numbers[4].setImageResource(R.drawable.speedometer_number_00);

            numbers[5] = new NumberView(this, 1);
            numbers[5].setImageResource(R.drawable.speedometer_number_00);

            if (!flag) {
                numbers[2] = new NumberView(this, 2);
                numbers[2].setImageResource(R.drawable.speedometer_comma);

                numbers[3] = new NumberView(this, 1);
                numbers[3].setImageResource(R.drawable.speedometer_number_00);

            } else {

                // large values are shown with one decimal place less
                displayValue = toValue / 10;

                numbers[2] = new NumberView(this, 1);
                numbers[2].setImageResource(R.drawable.speedometer_number_00);

                numbers[3] = new NumberView(this, 2);
                numbers[3].setImageResource(R.drawable.speedometer_comma);

            }

            linLayout.addView(numbers[0]);
            linLayout.addView(numbers[1]);
            linLayout.addView(numbers[2]);
            linLayout.addView(numbers[3]);
            linLayout.addView(numbers[4]);
            linLayout.addView(numbers[5]);

        } catch (Exception e) {
            // the digits below are set on the views that were added
        }

        // i counts digits from the lowest, and the child index skips the comma. With the comma at
        // child 3, digits 0 and 1 go to children 5 and 4 and digits 2 to 4 go to children 2 to 0.
        // With the comma at child 2, digits 0 to 2 go to children 5 to 3 and digits 3 and 4 go to
        // children 1 and 0.
        for (int i = 0; i < 5; i++) {

            // For a non-negative value n is 0 to 9. A negative value gives a negative remainder,
            // which falls to the default branch and keeps the zero image.
            int n = displayValue % 10;
            int resource = R.drawable.speedometer_number_00;

            switch (n) {
            case 0:
                resource = R.drawable.speedometer_number_00;
                break;
            case 1:
                resource = R.drawable.speedometer_number_01;
                break;
            case 2:
                resource = R.drawable.speedometer_number_02;
                break;
            case 3:
                resource = R.drawable.speedometer_number_03;

                break;
            case 4:
                resource = R.drawable.speedometer_number_04;

                break;
            case 5:
                resource = R.drawable.speedometer_number_05;

                break;
            case 6:
                resource = R.drawable.speedometer_number_06;

                break;
            case 7:
                resource = R.drawable.speedometer_number_07;

                break;
            case 8:
                resource = R.drawable.speedometer_number_08;

                break;
            case 9:
                resource = R.drawable.speedometer_number_09;

                break;
            default:
                break;
            }

            if (flag) {
                if (i < 2) {
                    ImageView img = (ImageView) linLayout.getChildAt(5 - i);
                    img.setImageResource(resource);
                } else {
                    ImageView img = (ImageView) linLayout.getChildAt(4 - i);
                    img.setImageResource(resource);
                }

            } else {
                if (i < 3) {
                    ImageView img = (ImageView) linLayout.getChildAt(5 - i);
                    img.setImageResource(resource);
                } else {
                    ImageView img = (ImageView) linLayout.getChildAt(4 - i);
                    img.setImageResource(resource);
                }

            }
            displayValue /= 10;
        }

        // The needle turns about its own centre from the old angle to the new one in 20 ms, and
        // setFillAfter holds it at the end angle afterwards. needleView must already be measured;
        // before that its width and height are 0 and the pivot falls on its top-left corner.
        float startAngle = speedToAngle(fromValue);
        float endAngle = speedToAngle(toValue);
        float refX = needleView.getWidth() / 2.0F;
        float refY = needleView.getHeight() / 2.0F;
        needleAnimation = new RotateAnimation(startAngle, endAngle, refX, refY);

        needleAnimation.setStartOffset(0L);
        needleAnimation.setDuration(20L);
        needleAnimation.setFillAfter(true);
        needleAnimation.setInterpolator(AnimationUtils.loadInterpolator(this.getApplicationContext(),
                android.R.anim.accelerate_decelerate_interpolator));

        needleView.startAnimation(needleAnimation);
    }

    private void setWebsiteSkipped() {
        TextView txtView = (TextView) findViewById(R.id.speedtest_website_txt);
        txtView.setText(getString(R.string.radioopt_speedo_txt_skipped));
    }

    /**
     * result is the step code, progress a percentage for the row bars, and currentForTask the
     * current speed for the dial. Most cases finish one step and either start the next with
     * engine.runTest or post a later code to engine.handler. Error and abort paths end in
     * scheduleNextStep, which drops the rest of the run.
     */
    @Override
    public final void onProgress(int result, int progress, int currentForTask) {
        switch (result) {
        case 320:
            resetUi();

            setSpeedTextRes(R.string.radioopt_speedo_txt_download);

            engine.runTest(2);
            break;
        case 100:
            int DLSpeed = engine.mainDownloadResult;
            TextView resultText2 = (TextView) findViewById(R.id.speedtest_download_txt);
            // On error or abort, the later rows are marked skipped and the run goes back to start;
            // the -1 makes scheduleTicks post no follow-up code, so only the needle ticks down. On
            // success the needle ticks down from the download speed, and code 201, which starts
            // the upload, follows.
            if (engine.errorCode != 0 || engine.aborted) {
                resultText2.setText("error");
                scheduleTicks(DLSpeed, -1);
                ((TextView) findViewById(R.id.speedtest_upload_txt))
                        .setText(getString(R.string.radioopt_speedo_txt_skipped));
                setPingSkipped();

                setWebsiteSkipped();

                scheduleNextStep();
            } else {
                resultText2.setText(SpeedTestHelper.formatSpeedMbps(this,
                        engine.mainDownloadResult, 2));

                scheduleTicks(DLSpeed, 201);
            }
            break;
        case 200:
            // Drops the needle from the last live reading to 0 before the upload result is
            // handled.
            updateSpeedometer(lastValue, 0);
            int kpH = engine.mainUploadResult;

            TextView uploadText = (TextView) findViewById(R.id.speedtest_upload_txt);
            if (engine.errorCode != 0 || engine.aborted) {
                uploadText.setText("error");
                scheduleTicks(kpH, -1);
                setPingSkipped();

                setWebsiteSkipped();

                scheduleNextStep();
            } else {
                uploadText.setText(SpeedTestHelper.formatSpeedMbps(this,
                        engine.mainUploadResult, 2));
                scheduleTicks(kpH, 312);
            }
            break;
        // Live progress: the row bar gets the percentage and the dial the current speed, limited
        // to one redraw per 100 ms. lastValue is updated even when the redraw is skipped. Cases
        // 202 and 203 do the same for the upload row.
        case 102:
        case 103:

            showProgressBar(R.id.ProgressBarDownload, progress);
            updateSpeedThrottled(lastValue, currentForTask);
            lastValue = currentForTask;
            break;
        case 202:
        case 203:
            showProgressBar(R.id.ProgressBarUpload, progress);
            updateSpeedThrottled(lastValue, currentForTask);
            lastValue = currentForTask;
            break;
        case 312: {
            // With the HTTP ping off, its end (310) is posted at once so the ICMP ping follows.
            if (settings.getBoolean("tm.core.st.flag.httping", false)) {
                engine.runTest(6);
            } else {
                engine.handler.sendEmptyMessage(310);
            }
            setSpeedTextRes(R.string.radioopt_speedo_txt_ping);

            // The ping reports no percentage, so its bar is filled and blinks until case 300
            // clears the animation.
            ProgressBar mProgress = (ProgressBar) findViewById(R.id.ProgressBarPing);

            mProgress.setProgress(100);

            Animation animBlinkPing = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.blink);
            mProgress.startAnimation(animBlinkPing);
            break;
        }
        case 300:
            TextView pingText = (TextView) findViewById(R.id.speedtest_ping_txt);
            // A ping value is shown only when httpCode or resultValue is 0 and the run was not
            // aborted. Otherwise the ping reads error, the website row is skipped and the run goes
            // back to start. On success, code 401 starts the website step one second later.
            if ((engine.httpCode == 0 || engine.resultValue == 0)
                    && !engine.aborted) {
                int t = engine.jitterValue;
                String text1;
                // Shows the HTTP ping (jitter) when the ICMP ping (jitterValue) is 0 or when a
                // positive HTTP ping is lower. Example: ICMP 80 with HTTP 50 shows 50 ms. The same
                // rule fills the summary ping in case 601, so change both together.
                if (t == 0 || (engine.jitter > 0 && t > engine.jitter)) {
                    text1 = String.valueOf(engine.jitter) + " "
                            + getString(R.string.radioopt_speedo_history_unit_ms);
                } else {
                    text1 = String.valueOf(t)
                            + " "
                            + getString(R.string.radioopt_speedo_history_unit_ms);
                }
                pingText.setText(text1);
                engine.handler.sendEmptyMessageDelayed(401, 1000);
            } else {
                pingText.setText("error");
                setWebsiteSkipped();
                scheduleNextStep();
            }
            // Stops the blink from case 312 on both outcomes.
            findViewById(R.id.ProgressBarPing).clearAnimation();
            break;

        case 401:
            // runTest(5) is called in both branches below. With the web flag off or
            // shouldRunWebTest false, showResults is called directly and case 400 is never
            // reached, so the video step is left out as well.
            engine.runTest(5);
            setSpeedTextRes(R.string.radioopt_speedo_txt_website);

            if (!settings.getBoolean("tm.core.st.flag.web", false) || !engine.shouldRunWebTest()) {
                setWebsiteSkipped();
                showResults();
            } else {
                ProgressBar bar = (ProgressBar) findViewById(R.id.ProgressBarWebsite);

                bar.setProgress(100);

                Animation animBlinkWeb = AnimationUtils.loadAnimation(this.getApplicationContext(),
                        R.anim.blink);
                bar.startAnimation(animBlinkWeb);

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.speedometerR);
                // The page loads in a new WebView that is added to the dial layout but kept
                // invisible. Its PageTimingClient is given engine.handler.
                webGlb = new WebView(this.getApplicationContext());
                webGlb.setOnTouchListener(null); // remove all touch events

                PageTimingClient timedClient = new PageTimingClient(engine.handler);
                webGlb.setWebViewClient(timedClient);
                // From here to the end of this block, settings is the view's WebSettings and hides
                // the SpeedTestConfig field of the same name.
                WebSettings settings = webGlb.getSettings();

                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

                // clearCache(true) also deletes cached files on disk, so the page is not served
                // from an earlier load.
                webGlb.clearCache(true);

                layout.addView(webGlb);
                webGlb.setVisibility(View.INVISIBLE);

                engine.getResultRecorder();
                webGlb.loadUrl(engine.getWebPageUrl());
            }
            break;
        case 310:
            // Ends the ping stage started in case 312. Without an abort, code 301 is posted 100 ms
            // later; with an abort, the ping reads error and the run goes back to start.
            if (engine.aborted) {
                ((TextView) findViewById(R.id.speedtest_ping_txt)).setText("error");
                scheduleNextStep();
            } else {
                engine.handler.sendEmptyMessageDelayed(301, 100);
            }
            break;
        case 400:
            // releaseWebView sets webGlb to null, so the later call in onDestroy does nothing.
            releaseWebView();

            TextView txtWebsite = (TextView) findViewById(R.id.speedtest_website_txt);
            if (engine.errorCode == 0 && !engine.aborted) {
                txtWebsite.setText(String.valueOf(engine.stopTime + " "
                        + getString(R.string.radioopt_speedo_history_unit_ms)));
            } else {
                txtWebsite.setText("error");
            }

            findViewById(R.id.ProgressBarWebsite).clearAnimation();

            // Video mode 0 lets the user pick a video from the selector; any other mode goes
            // straight to playVideoUrl without a custom URL.
            if (LocalPreferences.getVideoMode() == 0L) {
                showVideoSelector();
            } else {
                playVideoUrl(null);
            }

            break;
        case 700:
            // Ends the video step: the screen goes back to portrait, captureEnvPost is called, and
            // the view is stopped and removed before its times are shown. A stall time of 1000 ms
            // or less is shown as 0 ms, while the engine gets the view itself through
            // setMediaStats before runTest(8).
            setFullscreen(false);
            engine.captureEnvPost();

            if (videoView != null) {

                videoView.stopTest();
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.testVideoRlt);
                videoView.setVisibility(View.INVISIBLE);
                layout2.removeView(videoView);
                videoView.destroyDrawingCache();

                playTimeText.setText("Play time: " + videoView.getPlayTime() + " "
                        + getString(R.string.radioopt_speedo_history_unit_ms));
                if (videoView.getStallTime() > 1000) {
                    stallTimeText.setText("Stall time: " + videoView.getStallTime() + " "
                            + getString(R.string.radioopt_speedo_history_unit_ms));
                } else {
                    stallTimeText.setText("Stall time: 0 ms");
                }

                engine.setMediaStats(videoView);

                engine.runTest(8);
            } else {
                // A null videoView means no video view was made, so no video figures are passed
                // on; the results are still shown below.
                Toast.makeText(this,
                        "VideoTest failed: media player crashed - please reboot your device",
                        Toast.LENGTH_LONG).show();
            }

            resetUi();
            showResults();
            break;

        case 702:
            // Appends to the texts that case 701 emptied. The clock reset here means the next 704
            // tick counts only the time after this point.
            int loadTime = videoView.getLoadTime();
            loadTimeText.append("Load time: " + loadTime + " "
                    + getString(R.string.radioopt_speedo_history_unit_ms));
            videoText.append(videoView.getCodec());
            lastTickTime = SystemClock.elapsedRealtime();
            break;

        case 701: // start playing the test video

            try {
                // Builds and starts the test video. The button bar, spinner and selector are
                // hidden and the play-time clock is zeroed. A new CustomVideoView is made for
                // engine.videoUrl, with itself as the prepared, completion and error listener, and
                // given the id video_view so that the text container's BELOW rule can refer to it.
                // captureEnvPre runs just before start, and code 704 is first posted 500 ms later.
                setFullscreen(true);

                RelativeLayout rltlayout = (RelativeLayout) findViewById(R.id.elem_speedtest_sec_button_bar);
                if (rltlayout != null) {
                    if (rltlayout.getVisibility() != View.INVISIBLE) {
                        rltlayout.setVisibility(View.INVISIBLE);
                    }
                }

                ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressBar);
                if (mProgress != null) {
                    if (mProgress.getVisibility() != View.GONE) {
                        mProgress.setVisibility(View.GONE);
                    }
                }

                HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.videoselectorR);
                if (hsv != null) {
                    if (hsv.getVisibility() != View.GONE) {
                        hsv.setVisibility(View.GONE);
                    }
                }

                lastTickTime = SystemClock.elapsedRealtime();
                playTime = 0;
                rltlayout = (RelativeLayout) findViewById(R.id.testVideoRlt);
                if (rltlayout != null) {
                    if (rltlayout.getVisibility() != View.VISIBLE) {
                        rltlayout.setVisibility(View.VISIBLE);
                    }
                }

                videoView = new CustomVideoView(this.getApplicationContext(), engine.handler);
                videoView.setVideoURI(Uri.parse(engine.videoUrl));
                videoView.setMediaController(null);
                videoView.setOnPreparedListener(videoView);
                videoView.setOnCompletionListener(videoView);
                videoView.setOnErrorListener(videoView);
                videoView.requestFocus();
                videoView.setMinimumHeight(200);
                videoView.setMinimumWidth(300);
                RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rllayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rllayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                videoView.setLayoutParams(rllayoutParams);
                rltlayout.addView(videoView);
                videoView.setVisibility(View.VISIBLE);
                // text container below the video
                videoView.setId(R.id.video_view);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.BELOW, R.id.video_view);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, (int) AppHelper.dpToPixels(20.0F), 0, 0);

                LinearLayout ll = (LinearLayout) findViewById(R.id.videoTextContainer);
                ll.setLayoutParams(layoutParams);
                // A text is emptied only when its view was not already visible, so a view that is
                // still visible keeps its earlier text.
                String videoTxt = "";
                videoText = (TextView) findViewById(R.id.txt_video);
                if (videoText != null) {
                    if (videoText.getVisibility() != View.VISIBLE) {
                        videoText.setVisibility(View.VISIBLE);
                        videoText.setText(videoTxt);
                    }
                }

                loadTimeText = (TextView) findViewById(R.id.txt_loadtime);
                if (loadTimeText != null) {
                    if (loadTimeText.getVisibility() != View.VISIBLE) {
                        loadTimeText.setVisibility(View.VISIBLE);
                        loadTimeText.setText(videoTxt);
                    }
                }

                playTimeText = (TextView) findViewById(R.id.txt_playtime);
                if (playTimeText != null) {
                    if (playTimeText.getVisibility() != View.VISIBLE) {
                        playTimeText.setVisibility(View.VISIBLE);
                        playTimeText.setText(videoTxt);
                    }
                }

                stallTimeText = (TextView) findViewById(R.id.txt_stalltime);
                if (stallTimeText != null) {
                    if (stallTimeText.getVisibility() != View.VISIBLE) {
                        stallTimeText.setVisibility(View.VISIBLE);
                        stallTimeText.setText(videoTxt);
                    }
                }

                engine.captureEnvPre();
                videoView.start();
                engine.handler.sendEmptyMessageDelayed(704, 500);
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
            break;

        case 704: // periodic play time and stall update

            // Adds the time since the last tick to playTime and posts 704 again, so with the 500
            // ms delay each tick adds about 500. This case always posts the next tick.
            long curTime = SystemClock.elapsedRealtime();
            playTime += (curTime - lastTickTime);
            playTimeText.setText("Play time: " + playTime + " "
                    + getString(R.string.radioopt_speedo_history_unit_ms));

            playTimeText.append(", buffer: " + videoView.getBufferPercentage() + "%, pos: "
                    + videoView.getCurrentPosition());
            lastTickTime = curTime;

            engine.handler.sendEmptyMessageDelayed(704, 500);
            videoView.updateStallInfo();

            videoProgressBar = (ProgressBar) findViewById(R.id.ProgressBarVideo);
            if (videoProgressBar != null) {
                if (videoView != null) {
                    // Shows the position as a share of one minute: at 30000 ms the bar reads 50.
                    videoProgressBar.setProgress((int) ((videoView.getCurrentPosition() * 100) / (int) (1 * 60 * 1000)));
                }
            }

            break;

        case 201:
            // lastValue is zeroed so that the upload's first needle animation starts at 0.
            lastValue = 0;
            engine.runTest(3);
            setSpeedTextRes(R.string.radioopt_speedo_txt_upload);
            break;

        case 10:
            engine.runTest(1);
            break;
        // 21 comes from scheduleNextStep one second after a failed step, and 101 from showResults
        // or case 601. Both end in resetToStart; 21 resets the screen first.
        case 21:
            resetUi();
            resetToStart();
            break;
        case 101:
            resetToStart();
            break;
        case 1001:
            // Adds one dot for each code 1001 to the status text set in startTest, so the text
            // grows with every such code.
            statusText = statusText + '.';
            setSpeedText(statusText);
            break;
        // Cases 11 and 20 redraw the dial without the 100 ms limit, so every call animates the
        // needle.
        case 11:
            updateSpeedometer(lastValue, currentForTask);
            lastValue = currentForTask;
            break;
        case 20:
            updateSpeedometer(lastValue, currentForTask);
            lastValue = currentForTask;
            break;
        case 601:
            // Acts only while the feedback dialog from showResults is still showing; after the
            // user has cancelled it, this code does nothing. The dialog is closed, and codes 1 and
            // 101 return the run to start.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    engine.handler.sendEmptyMessage(1);
                    engine.handler.sendEmptyMessage(101);
                    // Without a test id or a received feedback, no summary is opened. At most
                    // a location hint is shown.
                    if ((engine.testId == null) || (engine.testId.length() == 0)
                            || (!engine.hasFeedback)) {

                        if (CoreMediator.getInstance().getWifiData() == null) {
                            DialogOptions options = new DialogOptions();
                            options.setTitle(getString(R.string.radioopt_speedo_loc_notification_title));
                            options.setMessage(getString(R.string.radioopt_speedo_loc_notification_text));
                            options.setPositiveText(getString(R.string.radioopt_general_ok));
                            options.setPositiveListener(new ExternalActionClickListener(this));
                            DialogHelper.showDialog(this, options);
                        }
                        // This break leaves the whole switch, so no summary is built.
                        break;
                    }

                    Intent i = new Intent(this.getApplicationContext(), SpeedTestSummary.class);
                    Bundle b = new Bundle();
                    b.putInt("com.tm.speedtest.dl.measure", engine.mainDownloadResult);
                    b.putInt("com.tm.speedtest.dl.feedback", engine.downloadScore);
                    b.putInt("com.tm.speedtest.ul.measure", engine.mainUploadResult);
                    b.putInt("com.tm.speedtest.ul.feedback", engine.uploadScore);
                    int downloadPing = engine.jitterValue;

                    if (downloadPing == 0 || (engine.jitter > 0 && downloadPing > engine.jitter)) {
                        downloadPing = engine.jitter;
                    }
                    b.putInt("com.tm.speedtest.ping.measure", downloadPing);
                    b.putInt("com.tm.speedtest.ping.feedback", engine.pingScore);
                    b.putLong("com.tm.speedtest.time.timestamp", engine.startTimeMillis);
                    b.putString("com.tm.speedtest.network.info",
                            SpeedTestHelper.getNetworkLabel(engine.getResultRecorder()));

                    // Both coordinate keys are always set, with 0.0 each when getBestLocation
                    // returns null.
                    Location loc = NetworkUtils.getBestLocation();
                    if (loc != null) {
                        b.putDouble("com.tm.speedtest.location.latitude", loc.getLatitude());
                        b.putDouble("com.tm.speedtest.location.longitude", loc.getLongitude());
                    } else {
                        b.putDouble("com.tm.speedtest.location.latitude", 0.0d);
                        b.putDouble("com.tm.speedtest.location.longitude", 0.0d);
                    }

                    // The video extras are added only when a video view exists; case 700 removes
                    // the view from the layout but does not clear this field.
                    if (videoView != null) {
                        b.putInt("com.tm.speedtest.video.ts.load", videoView.getLoadTime());
                        b.putInt("com.tm.speedtest.video.ts.play", videoView.getPlayTime());
                        b.putInt("com.tm.speedtest.video.ts.stall", videoView.getStallTime());
                        b.putInt("com.tm.speedtest.video.ts.playout", videoView.getPlayoutTime());
                        b.putString("com.tm.speedtest.video.codec",
                                videoView.getCodec() == null ? "" : videoView.getCodec());
                        b.putString("com.tm.speedtest.video.error", videoView.getError());
                        b.putInt("com.tm.speedtest.video.ts.load.feedback", engine.videoLoadScore);
                        b.putInt("com.tm.speedtest.video.ts.stall.feedback", engine.videoStartScore);
                    }

                    i.putExtras(b);
                    AppHelper.startActivityWithoutAnimation(this, i);
                }
            }
            break;
        default: // nothing to do
            break;
        }
    }

    /**
     * Steps the needle down from value through SpeedTestConstants.LEVEL_THRESHOLDS. Each level
     * lower than the last one sent is posted as code 20, with the level as the message object, 100
     * ms after the previous one. The next code follows 1000 ms after the last tick, and a next of
     * 0 or less posts nothing further. Example: with three levels below value, ticks go out at 0,
     * 100 and 200 ms and next at 1300 ms.
     */
    private void scheduleTicks(int value, int next) {
        int i = 0;
        int delay = 0;
        while (i < SpeedTestConstants.LEVEL_THRESHOLDS.length) {
            int level = SpeedTestConstants.LEVEL_THRESHOLDS[i];

            if (level < value) {
                Message msg = engine.handler.obtainMessage(20, level);
                engine.handler.sendMessageDelayed(msg, delay);
                delay += 100;

                value = level;
            }
            i++;
        }

        if (next > 0) {
            engine.handler.sendEmptyMessageDelayed(next, delay + 1000);
        }
    }

    /**
     * Ends a run: the result bar is hidden and the start and history bar slides back up. With
     * feedback enabled and a mobile network connected, a waiting dialog is stored in dialog, which
     * case 601 later checks, and code 600 is posted; cancelling the dialog runs
     * RestartTestClickListener. Otherwise the run goes back to start through code 1 and, one
     * second later, 101.
     */
    final void showResults() {
        RelativeLayout rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_start_history_button_bar);

        RelativeLayout rltResultBar = (RelativeLayout) findViewById(R.id.elem_speedtest_result_bar);
        rltResultBar.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        anim.setAnimationListener(new ShowViewAnimationListener(this, rlt));
        rlt.startAnimation(anim);

        if (PrefStore.isFeedbackEnabled() && NetworkUtils.isMobileNetworkConnected()) {
            DialogOptions options = new DialogOptions();
            options.enableProgress();
            options.setTitle(getString(R.string.radioopt_speedo_wait_for_feedback));

            options.setCancelListener(new RestartTestClickListener(this));

            DialogHelper.showDialog(this, options);
            dialog = DialogHelper.getDialog();
            engine.handler.sendEmptyMessage(600);
        } else {
            engine.handler.sendEmptyMessage(1);
            engine.handler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    /**
     * Drops the rest of a run after a failed step: code 1 at once, then code 21 one second later,
     * which resets the screen and returns to start.
     */
    private void scheduleNextStep() {
        engine.handler.sendEmptyMessage(1);
        engine.handler.sendEmptyMessageDelayed(21, 1000);
    }

    /**
     * Back to the idle state: prompt text, needle animated to 0, dial clickable again and wake
     * lock released. lastValue is zeroed after the animation so that the needle starts from where
     * it stood.
     */
    private void resetToStart() {
        setSpeedTextRes(R.string.radioopt_speedo_txt_click_to_start);
        updateSpeedometer(lastValue, 0);
        lastValue = 0;
        speedoView.setOnClickListener(listener);
        releaseWakeLock();
    }

    /**
     * The isHeld check means release is called only on a lock that is currently held.
     */
    private void releaseWakeLock() {
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Hides the dial parts and stops any needle animation. The result bar becomes INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    private void hideSpeedometer() {
        View view = findViewById(R.id.speedo);
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

        if (needleView != null) {
            needleView.clearAnimation();
        }
        needleAnimation = null;

        view = findViewById(R.id.needle);
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

        view = findViewById(R.id.numbercontainer);
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

        view = findViewById(R.id.textview_speedo);
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

        RelativeLayout rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_result_bar);
        if (rlt.getVisibility() != View.INVISIBLE) {
            rlt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without the video flag the run ends here with the results. Otherwise one selector entry is
     * inflated per configured id, each with a thumbnail URL built from the configured prefix, the
     * id and /hqdefault.jpg, a title loaded by TitleFetchTask, and a ShareLinkClickListener given
     * the watch URL (prefix plus id). The thumbnail tasks get the activity's handler, whose
     * messages drive the scroll in handleMessage.
     */
    private void showVideoSelector() {
        if (settings.getBoolean("tm.core.st.flag.video", false) == false) {
            resetUi();
            showResults();
        } else {
            hideSpeedometer();

            RelativeLayout rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_sec_button_bar);
            rlt.setVisibility(View.VISIBLE);

            findViewById(R.id.videoHintTxt).setVisibility(View.VISIBLE);
            HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.videoselectorR);
            sv.setVisibility(View.VISIBLE);

            videoUrls = settings.getVideoIds();
            LinearLayout ll = (LinearLayout) findViewById(R.id.videoSelectorLl);
            // Old entries are removed first, so a second run does not add the list twice.
            ll.removeAllViews();
            for (String videoId : videoUrls) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout selectorEntry = (LinearLayout) vi.inflate(
                        R.layout.elem_speedtest_video_selector_entry, null);

                ImageView iv = (ImageView) selectorEntry.findViewById(R.id.thumbImage);
                String url = CoreMediator.getConfig().getString("core.st.video.thumbs", "http://img.youtube.com/vi/")
                        + videoId + "/hqdefault.jpg";
                ImageLoadTask task = new ImageLoadTask(iv, url, handler);
                task.execute(new String[0]);
                TextView txt = (TextView) selectorEntry
                        .findViewById(R.id.contentDescription);
                TitleFetchTask trustyTask = new TitleFetchTask(txt, videoId, "title");
                trustyTask.execute(new String[0]);
                final String videoUrl = CoreMediator.getConfig().getString("core.st.video.watch",
                        "http://www.youtube.com/watch?v=") + videoId;

                selectorEntry.setOnClickListener(new ShareLinkClickListener(this, selectorEntry, ll, videoId,
                        videoUrl));

                ll.addView(selectorEntry);

            }
            ll.invalidate();

            Button cancelButton = (Button) findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(new RetryClickListener(this));
        }
    }

    final void startTest() {
        // Without a data connection, only a toast is shown and nothing else changes.
        if (!NetworkUtils.isDataConnected()) {
            Toast t = Toast.makeText(getApplicationContext(),
                    getString(R.string.radioopt_speedo_alert_no_dataconnection_text),
                    Toast.LENGTH_LONG);
            t.show();
        } else {

            final RelativeLayout rlt = (RelativeLayout) findViewById(R.id.elem_speedtest_start_history_button_bar);

            final RelativeLayout rltResultBar = (RelativeLayout) findViewById(R.id.elem_speedtest_result_bar);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_down);
            anim.setAnimationListener(new HideViewAnimationListener(this, rlt));
            rlt.startAnimation(anim);

            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_up);
            // The result bar slides up 450 ms after the start bar begins sliding down.
            anim2.setStartOffset(450);
            rltResultBar.setVisibility(View.VISIBLE);
            rltResultBar.startAnimation(anim2);

            resetUi();

            statusText = getApplicationContext().getString(R.string.radioopt_speedo_txt_select_server);
            setSpeedText(statusText);

            speedoView.setOnClickListener(null);
            engine.runTest(0);
            // The timeout releases the lock after two minutes if the run does not end before. The
            // isHeld check avoids stacking a second count on the reference-counted lock.
            if ((wakeLock != null) && (!wakeLock.isHeld())) {
                wakeLock.acquire(2 * 60000L);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is built from the speed test config and reports to this activity. The phone
        // listener registered here is removed in onDestroy.
        settings = CoreMediator.getConfig().getSpeedTestConfig();
        engine = SpeedTestRunner.create(getApplicationContext(), settings);
        engine.setResultListener(this);
        engine.registerPhoneListener();
        engine.setTimeout(maxSpeed);
        // The activity's own handler; its messages go to handleMessage, and showVideoSelector
        // gives it to the thumbnail loaders.
        handler = new Handler(this);
        AppHelper.onSpeedTestViewed();

        DialogFactory.showRatingDialog(this);

        int step = 0;

        if (CoreMediator.getInstance().hasTmPlus() == false) {
            DialogFactory.showPromoDialog(this);
        }

        // Layout and view lookups run inside this try, and any exception finishes the activity.
        // step only records the stage that was reached.
        try {

            step = 1;
            setContentView(R.layout.activity_speed_test);

            UsageInitializer.init(this);

            new AppHelper();
            AppHelper.showStartupScreens(this);

            Bundle bundle = getIntent().getExtras();

            String type = "";

            // When the extras carry EXTRA_NOTIFICATION_SPEED_TEST set to its own name, they are
            // passed to showSpeedTestResult. getString can return null, hence the null check.
            if (bundle != null) {
                type = bundle.getString("EXTRA_NOTIFICATION_SPEED_TEST");
            }

            if (type != null && type.equals("EXTRA_NOTIFICATION_SPEED_TEST")) {
                DialogFactory.showSpeedTestResult(this, bundle);
            }

            step = 100;

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If no PowerManager is returned, wakeLock stays null and runs go ahead without one.
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "RO.SpeedTest");

            }
            step = 101;

            needleView = (ImageView) findViewById(R.id.needle);
            speedoView = (ImageView) findViewById(R.id.speedo);
            btnStart = (Button) findViewById(R.id.speedtest_btn_start);
            btnStart.setOnClickListener(listener);

            btnHistory = (Button) findViewById(R.id.speedtest_btn_history);

            btnHistory.setOnClickListener(new HistoryClickListener(this));
            // SpeedometerLayoutListener is called on global layout passes of the dial's view tree,
            // once sizes are known.
            ViewTreeObserver vto = speedoView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new SpeedometerLayoutListener(this));

            needleView.refreshDrawableState();

        } catch (Exception e) {
            new StringBuilder("SpeedTest.onCreate() debugFlag=").append(String.valueOf(step));
            finish();

        }
    }

    /**
     * Tears down in this order: the feedback dialog is closed, the engine's result listener
     * cleared, the phone listener removed, the run aborted and the web view freed, all before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
        engine.clearResultListener();
        engine.unregisterPhoneListener();
        engine.abort();
        releaseWebView();
        super.onDestroy();
    }

    /**
     * Hides, removes and destroys the website test's web view, once the test is done or the
     * screen goes.
     */
    private void releaseWebView() {
        // Can be called more than once: webGlb is set to null at the end, so a second call does
        // nothing.
        if (webGlb != null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.speedometerR);
            webGlb.setVisibility(View.INVISIBLE);
            if (layout != null) {
                layout.removeView(webGlb);
            }
            webGlb.destroy();
            webGlb = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On each return to the screen the tab bar is set up and resetUi clears the result rows and,
     * when video views were showing, brings the dial back.
     */
    @Override
    public void onResume() {
        super.onResume();

        tbc = TabBarController.getInstance(this);
        tbc.setup();

        resetUi();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Leaving the screen aborts the engine's run and releases the wake lock before the base class
     * stops.
     */
    @Override
    public void onStop() {

        engine.abort();
        releaseWakeLock();
        super.onStop();
    }

}
