package com.tm.engineering.callgen;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.tm.autotest.AutoTask;
import com.tm.autotest.CallConfig;
import com.tm.autotest.CallType;
import com.tm.autotest.TaskStore;
import com.tm.autotest.TaskType;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.engineering.gui.SettingsLayoutEditText;
import com.zalrerix.monitoring.BatteryState;
import com.tm.notification.ConditionFailureNotifier;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.StringIds;

/**
 * Switch handler for the MO toggle. Starting needs speed tests off, enough battery or a charger, a
 * non-empty MSISDN, and a duration shorter than the interval.
 */
final class MoCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallgeneratorActivity activity;
	final SettingsLayoutEditText editText;

	MoCheckedListener(CallgeneratorActivity activity, SettingsLayoutEditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

			/* If Automatic Speed test is on disable and abort call sequence */
			if(TmPreferences.isAutoSpeedTestOptIn()){

				buttonView.setChecked(false);

				final DialogOptions options = new DialogOptions();
				options.setPositiveListener(DialogHelper.createDismissListener());
				options.setTitle("Sequence aborted");
				options.setMessage("Please, disable the automatic speedtest sequence to perform a call sequence");
				DialogHelper.showDialog(activity, options);
			} else {
				/* Check battery is more than limit or is charging */
				boolean batteryStatus = true;
				// Blocked only when unplugged and at or below the limit. With a limit of 25, level
				// 25 is refused, 26 passes, and any level passes while charging.
				if ((BatteryState.getPlugged() == 0) && BatteryState.getLevel() <= activity.batteryLimit) {

					final DialogOptions options = new DialogOptions();
					options.setPositiveListener(DialogHelper.createDismissListener());
					options.setTitle(activity.getString(StringIds.radioopt_auto_st_info_no_st_possible_title));
					options.setMessage(activity.getString(StringIds.radioopt_auto_st_info_no_st_possible_content));
					DialogHelper.showDialog(activity, options);
					batteryStatus = false;
				}
				/* Go further only if battery status is not critical */
				if (batteryStatus) {

					/* Retrieve Outgoing MSISDN number */
					String outMsisdn = editText.getText();
					// The checks below do not return early. Each failure unchecks the button, and
					// the isChecked test at the end decides whether anything is scheduled.
					if (outMsisdn != null && outMsisdn.length() > 0) {
						TmPreferences.setCallGenMoMsisdn(outMsisdn);
					} else {
						// Show alert that user should specify a number
						Toast.makeText(activity.getApplicationContext(), "Specify at least one valid MSISDN!",
								Toast.LENGTH_LONG).show();

						// Unchecking re-enters this listener with false, which already sets
						// DISABLED and stops all tasks.
						buttonView.setChecked(false);
					}

					// Retrieve call duration and interval
					long callDur = activity.getCallDuration();
					long callDurInterval = activity.getCallInterval();
					// Must be strictly smaller: a 60 s duration with a 60 s interval is rejected.
					// Valid values are saved even if the MSISDN check failed.
					if(callDur < callDurInterval){
						TmPreferences.setCallGenMoInterval(callDurInterval);
						TmPreferences.setCallGenMoDuration(callDur);
					} else {
						// Show alert that user should specify a different call duration
						Toast.makeText(activity.getApplicationContext(), "Call duration must be smaller than call interval!",
								Toast.LENGTH_LONG).show();

						buttonView.setChecked(false);
					}

					// Holds the combined result of the MSISDN and duration checks.
					if (buttonView.isChecked()) {
						TmPreferences.setCallGenState(CallGenState.MO_ENABLED);

						TaskStore stores = new TaskStore();
						stores.rootLevel = true;

						// Create a Call task
						AutoTask call = new AutoTask(TaskType.CALLEVENT);

						/* Call Sequence set to MO interval period */
						call.executionPeriod = TmPreferences.getCallGenMoInterval()*1000L;
						call.executionTimes = -1L;

						/* Call Sequence configuration */
						CallConfig cc = new CallConfig();

						cc.put("tm.core.call.gen", CallType.MO_CALL);
						cc.setMoDuration(TmPreferences.getCallGenMoDuration());
						cc.put("tm.core.call.mo.num", (Object) TmPreferences.getCallGenMoMsisdn());
						cc.setMute(true);
						cc.setBatteryLimit(activity.batteryLimit);
						call.callConfig = cc;

						stores.addTask(call);
						activity.autoTestManager.configure(stores);
						activity.autoTestManager.start();
						activity.autoTestManager.addListener(new ConditionFailureNotifier());

					} else {
						TmPreferences.setCallGenState(CallGenState.DISABLED);
						activity.autoTestManager.cancel();
						activity.autoTestManager.clearTasks();
					}
				}
			}
		} else {
			buttonView.setChecked(false);
			// Only a running call sequence is stopped: unchecking a refused start must not stop the
			// automatic speed tests' tasks.
			if (TmPreferences.getCallGenState() != CallGenState.DISABLED) {
				activity.autoTestManager.cancel();
				activity.autoTestManager.clearTasks();
			}
			TmPreferences.setCallGenState(CallGenState.DISABLED);
		}
		// Re-reads the stored state, which also restarts or hides the progress display.
		activity.updateMoSettings();

	}
}
