/*
 * Runs the screen for the automatic speed test sequence. onCreate binds the toggle, interval
 * spinner, test checkboxes and page spinner to small listener classes that write preferences, and
 * it sets each stored value before attaching the listener. onResume registers this activity as a
 * task listener and shows ENABLED or DISABLED from the stored opt-in. Task callbacks and the
 * toggle pass through showStatus to StatusUpdateTask on the UI thread. Some of those states start
 * refreshProgress, which re-posts handler message 0 every second until StatusUpdateTask or
 * onDestroy removes it.
 */
package com.tm.engineering.autospeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tm.autotest.AutoTask;
import com.tm.autotest.AutoTestController;
import com.tm.autotest.TaskListener;
import com.tm.autotest.TaskType;
import com.tm.chart.TabBarController;
import com.tm.database.CodecUtils;
import com.tm.engineering.gui.SettingsLayoutCheckBox;
import com.tm.engineering.gui.SettingsLayoutProgressBar;
import com.tm.engineering.gui.SettingsLayoutSpinner;
import com.tm.engineering.gui.SettingsLayoutToggleButton;
import com.tm.engineering.misc.TestStates;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.resources.PreferenceResources;
import com.dalvetix.HistoryActivity;

public class AutomaticSpeedTestActivity extends Activity implements Handler.Callback, TaskListener {

	/**
	 * Message 0 on this handler drives the once-a-second progress refresh through handleMessage.
	 */
	Handler handler;
	SettingsLayoutProgressBar progressBar;
	SettingsLayoutToggleButton enableToggle;
	SettingsLayoutSpinner intervalSpinner;
	SettingsLayoutCheckBox speedTaskCheckBox;
	SettingsLayoutCheckBox websiteTaskCheckBox;
	SettingsLayoutSpinner websiteConfigSpinner;
	SettingsLayoutCheckBox videoTaskCheckBox;
	/**
	 * Both times are recomputed on every refresh and are not kept from one refresh to the next.
	 */
	long endTime = 0;
	long startTime = 0;
	View separator;

	/**
	 * This stays null when CoreMediator.getEngine() returns null, and every use checks for that
	 * case first.
	 */
	AutoTestController autoTestManager;
	/**
	 * The toggle listener compares BatteryState.getLevel() against this value and also passes it
	 * to setBatteryLimit.
	 */
	int minSignalLevel = 25;

	public AutomaticSpeedTestActivity() {
		super();

		autoTestManager = null;
	}

	/**
	 * Refresh the UI
	 */
	final void refreshProgress() {
		// Returning here skips the sendEmptyMessageDelayed call at the end, so without a
		// controller the refresh loop never starts.
		if (autoTestManager == null) {
			return;
		}
		// The window runs from the value returned by getStopTime(AUTOSPEEDTEST) to that value plus
		// the trigger in minutes. Example: a trigger of 30 gives 1,800,000 ms, and 900,000 ms
		// elapsed gives 50.
		long time = System.currentTimeMillis();

		startTime = autoTestManager.getStopTime(TaskType.AUTOSPEEDTEST);
		endTime = startTime + (TmPreferences.getSpeedTestTrigger() * 60 * 1000L);

		int progress = (int) (100 * (Math.abs(time - startTime)) / (Math.abs(endTime - startTime)));

		// A value above 100 means the wait window has already passed while no new run has started.
		// The bar then shows a full, indeterminate "Starts soon".
		if (progress <= 100) {
			progressBar.getProgressBar().setIndeterminate(false);
			progressBar.setProgress((int) (100 * (Math.abs(time - startTime)) / (Math.abs(endTime - startTime))));

			// This is the remaining time in seconds, for example 900,000 ms left × 0.001 = 900.0.
			double minRemaining = (Math.abs(endTime - time) * 0.001d);

			progressBar.setSummary(getString(StringIds.radioopt_auto_st_info_starts_in) + ": "
					+ CodecUtils.formatDuration(minRemaining));
		} else {
			progressBar.setSummary("Starts soon");
			progressBar.setProgress(100);
			progressBar.getProgressBar().setIndeterminate(true);
		}

		// The method re-posts itself whichever branch ran. The loop ends only when
		// StatusUpdateTask or onDestroy calls removeMessages(0).
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Show the status message and graphics
	 */
	final void showStatus(final int state, final AutoTask task) {
		// Posting to the UI thread lets code on any thread call this method, including the task
		// callbacks.
		runOnUiThread(new StatusUpdateTask(this, state, task));
	}

	/**
	 * Each control is null-checked before use. The toggle listener and onResume pass false while
	 * the sequence is on, which freezes the interval, test and page choices.
	 */
	void setControlsEnabled(boolean enable) {

		if (intervalSpinner != null) {
			intervalSpinner.setEnabled(enable);
		}

		if (speedTaskCheckBox != null) {
			speedTaskCheckBox.setEnabled(enable);
		}

		if (websiteTaskCheckBox != null) {
			websiteTaskCheckBox.setEnabled(enable);
		}

		if (websiteConfigSpinner != null) {
			websiteConfigSpinner.setEnabled(enable);
		}

		if (videoTaskCheckBox != null) {
			videoTaskCheckBox.setEnabled(enable);
		}
	}

	@Override
	public final void onTaskStarted(final AutoTask task) {
		// Only AUTOSPEEDTEST tasks update this screen, and callbacks for any other task type are
		// ignored.
		if (task.getType() == TaskType.AUTOSPEEDTEST)
			showStatus(TestStates.STARTED, task);
	}

	@Override
	public final void onTaskStopped(final AutoTask task) {
		if (task.getType() == TaskType.AUTOSPEEDTEST)
			showStatus(TestStates.STOPPED, task);
	}

	@Override
	public final void onTaskCompleted(final AutoTask task) {
		if (task.getType() == TaskType.AUTOSPEEDTEST)
			showStatus(TestStates.COMPLETED, task);
	}

	@Override
	public final void onTaskAborted(final AutoTask task) {
		// An abort is shown as IN_PROGRESS, which labels the test kind from the task's runIndex.
		if (task.getType() == TaskType.AUTOSPEEDTEST)
			showStatus(TestStates.IN_PROGRESS, task);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			refreshProgress();
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(LayoutIds.activity_automatic_speedtest);

		handler = new Handler(this);

		// The engine can be null, and in that case autoTestManager keeps the null set in the
		// constructor.
		NetworkMonitor callback = CoreMediator.getEngine();

		if (callback != null) {
			autoTestManager = ((NetworkMonitor) callback).getAutoTest();
		}

		progressBar = (SettingsLayoutProgressBar) findViewById(ResourceIds.auto_speed_progress_lt);
		separator = findViewById(ResourceIds.auto_speed_separator_main);

		enableToggle = (SettingsLayoutToggleButton) findViewById(ResourceIds.auto_speed_enable);
		enableToggle.setTitle(getString(StringIds.radioopt_auto_st_speed_enable_title));

		intervalSpinner = (SettingsLayoutSpinner) findViewById(ResourceIds.auto_speed_interval);
		intervalSpinner.setTitle(getString(StringIds.radioopt_auto_st_speed_interval_title));
		intervalSpinner.setSummary(getString(StringIds.radioopt_auto_st_speed_interval_summary));

		speedTaskCheckBox = (SettingsLayoutCheckBox) findViewById(ResourceIds.auto_speed_speed_task_enable);
		speedTaskCheckBox.setTitle(getString(StringIds.radioopt_auto_st_speed_task_enable_title));
		speedTaskCheckBox.setSummary(getString(StringIds.radioopt_auto_st_speed_task_enable_summary));

		websiteTaskCheckBox = (SettingsLayoutCheckBox) findViewById(ResourceIds.auto_speed_website_task_enable);
		websiteTaskCheckBox.setTitle(getString(StringIds.radioopt_auto_st_website_task_enable_title));
		websiteTaskCheckBox.setSummary(getString(StringIds.radioopt_auto_st_website_task_enable_summary));

		websiteConfigSpinner = (SettingsLayoutSpinner) findViewById(ResourceIds.auto_speed_website_configure);
		websiteConfigSpinner.setTitle(getString(StringIds.radioopt_auto_st_website_configure_title));

		videoTaskCheckBox = (SettingsLayoutCheckBox) findViewById(ResourceIds.auto_speed_video_task_enable);
		videoTaskCheckBox.setTitle("Video Test");
		videoTaskCheckBox.setSummary("Enables periodic video streaming as part of this sequence");

		boolean enabled = TmPreferences.isAutoSpeedTestOptIn();
		// The stored state is applied before the listener is attached, so this setChecked call
		// does not trigger AutoSpeedToggleListener. The checkboxes below follow the same order.
		enableToggle.setChecked(enabled);

		enableToggle.setSummary("State: " + (enabled ? "Enabled" : "Disabled"));
		enableToggle.setOnCheckedChangeListener(new AutoSpeedToggleListener(this));
		speedTaskCheckBox.setChecked(TmPreferences.isSpeedTestEnabled());
		speedTaskCheckBox.setOnCheckedChangeListener(new SpeedTaskListener(this));
		websiteTaskCheckBox.setChecked(TmPreferences.isWebsiteTestEnabled());
		websiteTaskCheckBox.setOnCheckedChangeListener(new WebsiteTaskListener(this));
		videoTaskCheckBox.setChecked(TmPreferences.isVideoTestEnabled());
		videoTaskCheckBox.setOnCheckedChangeListener(new VideoTaskListener(this));
		intervalSpinner.setUpSpinnerAdapter(PreferenceResources.st_intervals);
		// The stored trigger value is matched against st_intervals_values, the same array
		// IntervalSelectListener parses on selection.
		intervalSpinner.setSelection(getResources().getStringArray(PreferenceResources.st_intervals_values),
				TmPreferences.getSpeedTestTrigger());
		intervalSpinner.setOnItemSelectedListener(new IntervalSelectListener(this));
		websiteConfigSpinner.setUpSpinnerAdapter(PreferenceResources.st_pages);
		websiteConfigSpinner.setSelection(TmPreferences.getSpeedTestReferencePage());
		websiteConfigSpinner.setOnItemSelectedListener(new PagesSelectListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing message 0 stops the refresh loop from calling into a destroyed activity.
		handler.removeMessages(0);
		if (autoTestManager != null) {
			autoTestManager.removeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		TabBarController tabController = TabBarController.getInstance(this);
		tabController.setup();

		if (autoTestManager != null) {
			// Registration happens on every resume, and only onDestroy removes the listener.
			autoTestManager.addListener(this);
		}

		boolean isEnabled = TmPreferences.isAutoSpeedTestOptIn();

		if (isEnabled) {
			showStatus(TestStates.ENABLED, null);
		} else {
			showStatus(TestStates.DISABLED, null);
		}

		// While the opt-in is on, the settings controls are disabled, and they are enabled again
		// when it is off.
		setControlsEnabled(!isEnabled);
	}

	/**
	 * Opens HistoryActivity from the application context.
	 */
	public void openHistory(View v) {
		Intent i = new Intent(getApplicationContext(), HistoryActivity.class);
		startActivity(i);
	}
}
