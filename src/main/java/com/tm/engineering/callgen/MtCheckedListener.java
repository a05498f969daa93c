/*
 * Handles the MT toggle. Turning it on is refused while the automatic speed test is opted in, or
 * when no incoming number is typed. Otherwise the number and the MT_ENABLED state are saved, and
 * one recurring CALLEVENT task is configured and started on the activity's shared controller.
 * Turning it off cancels the controller and clears its tasks only if a call sequence was marked
 * active. Every path ends by rebuilding the MT panel.
 */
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
import com.tm.notification.ConditionFailureNotifier;
import com.tm.prefs.local.TmPreferences;

final class MtCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallgeneratorActivity activity;
	final SettingsLayoutEditText editText;

	MtCheckedListener( CallgeneratorActivity activity, SettingsLayoutEditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

			/* If Automatic Speed test is on disable and abort call sequence */
			if(TmPreferences.isAutoSpeedTestOptIn()){

				// Unchecking the button calls this listener again with isChecked false, which runs
				// the else branch below.
				buttonView.setChecked(false);

				final DialogOptions options = new DialogOptions();
				options.setPositiveListener(DialogHelper.createDismissListener());
				options.setTitle("Sequence aborted");
				options.setMessage("Please, disable the automatic speedtest sequence to perform a call sequence");
				DialogHelper.showDialog(activity, options);
			} else {
				String inNumber = editText.getText();
				if (inNumber != null && inNumber.length() > 0) {
					TmPreferences.setCallGenMtMsisdn(inNumber);
					TmPreferences.setCallGenState(CallGenState.MT_ENABLED);

					TaskStore stores = new TaskStore();
					stores.rootLevel = true;

					AutoTask call = new AutoTask(TaskType.CALLEVENT);

					/* Call Sequence set to MO interval period */
					call.executionPeriod = TmPreferences.getCallGenMoInterval()*1000L;
					// The period converts the saved interval from seconds to milliseconds, for
					// example 300 s becomes 300000 ms.
					call.executionTimes = -1L;

					/* Call Sequence configuration */
					CallConfig cc = new CallConfig();

					// An MT task answers calls from the stored incoming MSISDN.
					cc.put("tm.core.call.gen", CallType.MT_CALL);
					// The MT task reuses the saved MO duration and interval, and it stores the
					// incoming number under the MO number key.
					cc.setMoDuration(TmPreferences.getCallGenMoDuration());
					cc.put("tm.core.call.mo.num", (Object) TmPreferences.getCallGenMtMsisdn());
					cc.setMute(true);
					cc.setBatteryLimit(activity.batteryLimit);
					call.callConfig = cc;

					stores.addTask(call);
					activity.autoTestManager.configure(stores);
					activity.autoTestManager.start();
					// A new ConditionFailureNotifier is registered each time the sequence is
					// enabled.
					activity.autoTestManager.addListener(new ConditionFailureNotifier());
				} else {
					// Show alert that user should specify a number
					Toast.makeText(activity.getApplicationContext(), "Specify at least one valid MSISDN!",
							Toast.LENGTH_LONG).show();

					buttonView.setChecked(false);
					TmPreferences.setCallGenState(CallGenState.DISABLED);

					// An empty number also cancels the controller and clears its tasks.
					activity.autoTestManager.cancel();
					activity.autoTestManager.clearTasks();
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
		// Rebuilding attaches a fresh listener and resets the toggle from the saved state.
		activity.updateMtSettings();

	}
}
