package com.tm.engineering.autospeed;

import android.widget.CompoundButton;

import com.tm.autotest.AutoTask;
import com.tm.autotest.AutoTestSettings;
import com.tm.autotest.TaskStore;
import com.tm.autotest.TaskType;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.engineering.callgen.CallGenState;
import com.tm.engineering.misc.TestStates;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.ConditionFailureNotifier;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.StringIds;

/**
 * Enabling is refused with a dialog when the call generator is not DISABLED, or when the device is
 * unplugged with a battery level at or below minSignalLevel.
 */
final class AutoSpeedToggleListener implements CompoundButton.OnCheckedChangeListener {

	final AutomaticSpeedTestActivity activity;

	AutoSpeedToggleListener(final AutomaticSpeedTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			boolean enableTasks = true;

			if (TmPreferences.getCallGenState() != CallGenState.DISABLED) {
				DialogOptions options = new DialogOptions();
				options.setPositiveListener(DialogHelper.createDismissListener());
				options.setTitle(activity.getString(StringIds.radioopt_auto_st_info_no_st_possible_title));
				options.setMessage("Please,disable the Callgenerator sequence to perform a automatic speedtest sequence");

				DialogHelper.showDialog(activity, options);
				enableTasks = false;
			} else if ((BatteryState.getPlugged() == 0)
					&& (BatteryState.getLevel() <= activity.minSignalLevel)) {
				DialogOptions options = new DialogOptions();
				options.setPositiveListener(DialogHelper.createDismissListener());
				options.setTitle(activity.getString(StringIds.radioopt_auto_st_info_no_st_possible_title));
				options.setMessage(activity.getString(StringIds.radioopt_auto_st_info_no_st_possible_content));

				DialogHelper.showDialog(activity, options);
				enableTasks = false;
			}

			// Only this path stores the opt-in and schedules the task.
			if (enableTasks) {
				activity.enableToggle.setSummary("State: Enabled");
				activity.setControlsEnabled(false);

				TmPreferences.setAutoSpeedTestOptIn(true);
				activity.showStatus(TestStates.ENABLED, null);
				quickScheduleSpeedTasks();
			}
		} else {
			boolean running = TmPreferences.isAutoSpeedTestOptIn();
			activity.enableToggle.setSummary("State: Disabled");
			activity.enableToggle.setChecked(false);

			activity.setControlsEnabled(true);

			TmPreferences.setAutoSpeedTestOptIn(false);
			activity.showStatus(TestStates.DISABLED, null);
			// Turning the sequence off also stops and clears tasks that are already scheduled. A
			// switch left on by a refused start has none, and the call generator's tasks stay.
			if (running) {
				activity.autoTestManager.cancel();
				activity.autoTestManager.clearTasks();
			}
		}
	}

	/**
	 * Builds a single AUTOSPEEDTEST task from the current preferences and hands it to the manager
	 * in a fresh queued store.
	 */
	final void quickScheduleSpeedTasks() {
		TaskStore taskstore = new TaskStore();
		taskstore.tasksQueued = true;

		AutoTask speedTask = new AutoTask(TaskType.AUTOSPEEDTEST);

		// Trigger minutes to milliseconds. A trigger of 30 gives 1,800,000 ms, and the 80% timeout
		// below is 1,440 s.
		speedTask.executionPeriod = (TmPreferences.getSpeedTestTrigger() * 60 * 1000L);

		// Calculate timeout as 80% of the execution period.
		speedTask.timeOutSec = (int) ((speedTask.executionPeriod / 1000L) * 0.8);

		// Starts from the app's speed test settings (servers, pages, ping hosts, storing), so the
		// automatic run uses the configured hosts and keeps its results like a manual one.
		AutoTestSettings stConfig = new AutoTestSettings(CoreMediator.getConfig().getSpeedTestConfig().toJson());
		// This one preference drives download, upload, ICMP ping and HTTP ping together. Website
		// and video read their own preferences.
		boolean enableAllTasks = TmPreferences.isSpeedTestEnabled();

		stConfig.setDownloadFlag(enableAllTasks);
		stConfig.setUploadFlag(enableAllTasks);
		stConfig.setPingFlag(enableAllTasks);
		stConfig.setHttpingFlag(enableAllTasks);
		stConfig.setWebFlag(TmPreferences.isWebsiteTestEnabled());
		stConfig.setVideoFlag(TmPreferences.isVideoTestEnabled());
		stConfig.setBatteryLimit(activity.minSignalLevel);

		speedTask.stConfig = stConfig;
		taskstore.addTask(speedTask);
		activity.autoTestManager.configure(taskstore);
		activity.autoTestManager.start();
		// A new ConditionFailureNotifier is added each time tasks are scheduled here.
		activity.autoTestManager.addListener(new ConditionFailureNotifier());
	}
}
