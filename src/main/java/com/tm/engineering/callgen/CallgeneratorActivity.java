/*
 * Screen for setting up an automatic call generator: one panel configures a recurring outgoing
 * (MO) call task, and the other a task that takes incoming (MT) calls. The show methods make one
 * panel visible and hide the other. Panel builders read saved settings from TmPreferences, fill
 * the widgets and attach the listener classes, which write choices back and drive the shared
 * AutoTestController. Callbacks for CALLEVENT tasks go through updateState to StateUpdateRunnable
 * on the UI thread, which may start a one-second countdown: updateProgress posts message 0,
 * handleMessage calls updateProgress again, and the loop ends when message 0 is removed.
 */
package com.tm.engineering.callgen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.tm.autotest.AutoTask;
import com.tm.autotest.AutoTestController;
import com.tm.autotest.TaskListener;
import com.tm.autotest.TaskType;
import com.tm.chart.TabBarController;
import com.tm.database.CodecUtils;
import com.tm.engineering.gui.SettingsLayoutEditText;
import com.tm.engineering.gui.SettingsLayoutProgressBar;
import com.tm.engineering.gui.SettingsLayoutSpinner;
import com.tm.engineering.gui.SettingsLayoutToggleButton;
import com.tm.engineering.misc.TestStates;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.AnimationResources;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

/**
 * Serves as its own Handler callback for the countdown tick and as a TaskListener on the auto-test
 * controller; the listener classes and StateUpdateRunnable in this package read its fields
 * directly.
 */
public class CallgeneratorActivity extends Activity implements Handler.Callback, TaskListener {

	LinearLayout							moLayout;
	LinearLayout							mtLayout;

	SharedPreferences						preferences;
	Handler									handler;
	Animation blinkAnimation;
	/**
	 * Null when CoreMediator has no engine; updateProgress, onResume and onDestroy check for this
	 * before using it.
	 */
	AutoTestController						autoTestManager;
	SettingsLayoutProgressBar				progressBar;
	View									separator;
	private final boolean flagOn = true;
	private final boolean flagOff = false;
	/**
	 * Start and end of the current countdown period in epoch milliseconds, recomputed on every
	 * updateProgress tick.
	 */
	long startTime = 0;
	long endTime = 0;

	/**
	 * MoCheckedListener refuses to start an MO sequence while the device is unplugged and the
	 * battery level is at or below this value; each call task's CallConfig also receives it.
	 */
	int	batteryLimit = 25;
	/**
	 * Spinner choices held in memory; the spinner listeners set them, and MoCheckedListener saves
	 * them only when the duration is smaller than the interval.
	 */
	private long 	callDuration = 0;
	private long 	callInterval = 0;


	/**
	 * The progress bar and separator are looked up before posting because StateUpdateRunnable
	 * reads these fields; runOnUiThread keeps the view changes on the UI thread, whichever thread
	 * delivers the task callback.
	 */
	private void updateState(int status) {
		progressBar = (SettingsLayoutProgressBar) findViewById(ResourceIds.call_gen_progress_lt);
		separator = findViewById(ResourceIds.call_gen_separator_main);
		runOnUiThread(new StateUpdateRunnable(this, status));
	}

	/* Getters and Setters */

	public final long getCallDuration() {
		return callDuration;
	}

	public final void setCallDuration(long callDuration) {
		this.callDuration = callDuration;
	}

	public final long getCallInterval() {
		return callInterval;
	}

	public final void setCallInterval(long callInterval) {
		this.callInterval = callInterval;
	}

	/**
	 * Rebuilds the MT panel from saved preferences, showing the toggle as on only when the saved
	 * state is MT_ENABLED. Each call attaches a new MtCheckedListener that holds the MSISDN field,
	 * so it can read the typed number.
	 */
	final void updateMtSettings() {

		boolean mtState = TmPreferences.getCallGenState() == CallGenState.MT_ENABLED;
		String incomingMsisdn = TmPreferences.getCallGenMtMsisdn();

		// Incoming MSISDN
		SettingsLayoutEditText incomingMsisdnText = (SettingsLayoutEditText) findViewById(ResourceIds.call_gen_number_in);
		incomingMsisdnText.setTitle("Incoming MSISDN");
		incomingMsisdnText.setSummary("Take calls only for incoming MSISDN");
		incomingMsisdnText.setEditText(incomingMsisdn);
		incomingMsisdnText.setInputType(InputType.TYPE_CLASS_PHONE);

		SettingsLayoutToggleButton mtSettings = (SettingsLayoutToggleButton) findViewById(ResourceIds.call_gen_mt_enable);
		mtSettings.setTitle("Take automatically MT calls");
		mtSettings.setSummary("State: " + (mtState ? "Enabled" : "Disabled"));
		mtSettings.setChecked(mtState);
		mtSettings.setOnCheckedChangeListener(new MtCheckedListener(this,incomingMsisdnText));
	}

	/**
	 * Rebuilds the MO panel and reloads the in-memory interval and duration from preferences,
	 * which discards any unsaved spinner choice. While MO is enabled, the spinners and number
	 * field are disabled, and the state display goes to WAITING (countdown); otherwise it goes to
	 * IDLE (bar hidden).
	 */
	final void updateMoSettings() {

		// MO Settings
		boolean moState = TmPreferences.getCallGenState() == CallGenState.MO_ENABLED;
		String outgoingMsisdn = TmPreferences.getCallGenMoMsisdn();
		callInterval = TmPreferences.getCallGenMoInterval();
		callDuration = TmPreferences.getCallGenMoDuration();

		// Update state
		updateState(moState ? TestStates.WAITING : TestStates.IDLE);

		// Call interval dropdown
		SettingsLayoutSpinner callIntervalSpinner = (SettingsLayoutSpinner) findViewById(ResourceIds.call_gen_interval);
		callIntervalSpinner.setTitle("Call generator Interval");
		callIntervalSpinner.setSummary("Recurring period");
		callIntervalSpinner.setUpSpinnerAdapter(PreferenceResources.call_intervals);
		// Passes the values array together with the saved interval so the spinner can select the
		// matching entry; the values array runs parallel to the displayed labels.
		callIntervalSpinner.setSelection(getResources().getStringArray(PreferenceResources.call_intervals_values),
				callInterval);
		callIntervalSpinner.setOnItemSelectedListener(new IntervalSelectedListener(this));
		callIntervalSpinner.setEnabled(!moState);

		// Call duration dropdown
		SettingsLayoutSpinner callDurationSpinner = (SettingsLayoutSpinner) findViewById(ResourceIds.call_gen_duration);
		callDurationSpinner.setTitle("Call Duration");
		callDurationSpinner.setUpSpinnerAdapter(PreferenceResources.call_duration);
		callDurationSpinner.setSelection(getResources().getStringArray(PreferenceResources.call_duration_values),
				callDuration);
		callDurationSpinner.setOnItemSelectedListener(new DurationSelectedListener(this));
		callDurationSpinner.setEnabled(!moState);

		// Outgoing MSISDN
		SettingsLayoutEditText outgoingMsisdnText = (SettingsLayoutEditText) findViewById(ResourceIds.call_gen_number_out);
		outgoingMsisdnText.setTitle("Outgoing MSISDN");
		outgoingMsisdnText.setSummary("Call specified MSISDN");
		outgoingMsisdnText.setEditText(outgoingMsisdn);
		outgoingMsisdnText.setInputType(InputType.TYPE_CLASS_PHONE);
		outgoingMsisdnText.setEnabled(!moState);

		// MO Switch
		SettingsLayoutToggleButton moSettings = (SettingsLayoutToggleButton) findViewById(ResourceIds.call_gen_mo_enable);
		moSettings.setTitle("Start automatic MO call sequence");
		moSettings.setSummary("State: " + (moState ? "Enabled" : "Disabled"));
		moSettings.setChecked(moState);
		moSettings.setOnCheckedChangeListener(new MoCheckedListener(this, outgoingMsisdnText));
	}

	/**
	 * Computes the share of the current interval that has elapsed. Example: interval 60 s,
	 * getStopTime gives T, and now is T+15000 ms. Then endTime is T+60000, progress is
	 * 15000*100/60000 = 25, and 45000*0.001 = 45 s remain. Once more than a full interval has
	 * passed, progress exceeds 100 and the bar turns indeterminate with "Starts soon". Each call
	 * posts message 0 one second later, so the countdown repeats through handleMessage until that
	 * message is removed.
	 */
	final void updateProgress() {
		if (autoTestManager == null) {
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		// The value from getStopTime is used as the start of the current period in epoch
		// milliseconds. endTime adds the interval, which is stored in seconds.
		startTime = autoTestManager.getStopTime(TaskType.CALLEVENT);
		endTime = startTime + (TmPreferences.getCallGenMoInterval() * 1000L);
		int progress = (int) (Math.abs(currentTimeMillis - startTime) * 100 / Math.abs(endTime - startTime));

		if (progress <= 100) {
			progressBar.getProgressBar().setIndeterminate(false);
			progressBar.setProgress(progress);

			final double timeRemaining = (double) Math.abs(endTime - currentTimeMillis) * 0.001;
			progressBar.setSummary(getString(StringIds.radioopt_auto_st_info_starts_in) + ": "
					+ CodecUtils.formatDuration(timeRemaining));
		} else {
			progressBar.setSummary("Starts soon");
			progressBar.setProgress(100);
			progressBar.getProgressBar().setIndeterminate(true);
		}
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Only CALLEVENT tasks change this screen; the shared controller may report other task types,
	 * and those are ignored.
	 */
	@Override
	public final void onTaskStarted(AutoTask task) {
		if (task.getType() == TaskType.CALLEVENT) {
			updateState(TestStates.STARTED);
		}
	}

	@Override
	public final void onTaskStopped(AutoTask task) {
		if (task.getType() == TaskType.CALLEVENT) {
			updateState(TestStates.STOPPED);
		}
	}

	@Override
	public final void onTaskCompleted(AutoTask task) {
		if (task.getType() == TaskType.CALLEVENT) {
			updateState(TestStates.COMPLETED);
		}
	}

	/**
	 * An aborted call task is shown as IN_PROGRESS, so the bar blinks with "Call initiated" and
	 * the countdown stops.
	 */
	@Override
	public final void onTaskAborted(AutoTask task) {
		if (task.getType() == TaskType.CALLEVENT) {
			updateState(TestStates.IN_PROGRESS);
		}
	}

	/**
	 * Message 0 is the countdown tick; returning false lets the Handler also run its own
	 * handleMessage.
	 */
	@Override
	public boolean handleMessage(final Message msg) {
		if (msg.what == 0) {
			updateProgress();
		}
		return false;
	}

	/* Activity specific */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_callgen);
		moLayout = (LinearLayout) findViewById(ResourceIds.elem_mo);
		mtLayout = (LinearLayout) findViewById(ResourceIds.elem_mt);
		preferences = TmPreferences.getPrefs();
		// The handler is bound to the thread that runs onCreate, the UI thread, so countdown ticks
		// can update views directly.
		handler = new Handler(this);

		NetworkMonitor engine = CoreMediator.getEngine();
		if (engine != null) {
			autoTestManager = engine.getAutoTest();
		}

		blinkAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), AnimationResources.blink);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so updateProgress does not run after the activity is gone; the
		// activity is also unregistered from the shared controller.
		handler.removeMessages(0);
		if (autoTestManager != null) {
			autoTestManager.removeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TabBarController.getInstance(this).setup();

		// Only the visible panel is refreshed, so its widgets reflect preferences changed while
		// the screen was paused; the task listener is registered here and removed in onDestroy.
		if (moLayout.getVisibility() == View.VISIBLE) {
			updateMoSettings();
		}
		if (mtLayout.getVisibility() == View.VISIBLE) {
			updateMtSettings();
		}

		if (autoTestManager != null) {
			autoTestManager.addListener(this);
		}
	}

	/**
	 * Layout click handler: shows the MO panel, hides the MT panel, then rebuilds MO so its state
	 * display and listeners are current.
	 */
	public void showMOSettings(View view) {
		int moLayoutVisibility = moLayout.getVisibility();
		if (moLayoutVisibility == View.GONE) {
			moLayout.setVisibility(View.VISIBLE);
		}
		int mtLayoutVisibility = mtLayout.getVisibility();
		if (mtLayoutVisibility == View.VISIBLE) {
			mtLayout.setVisibility(View.GONE);
		}
		updateMoSettings();
	}

	/**
	 * Mirror of showMOSettings for the MT panel; the MT builder leaves the progress state as it
	 * is.
	 */
	public void showMTSettings(View view) {
		int mtLayoutVisibility = mtLayout.getVisibility();
		if (mtLayoutVisibility == View.GONE) {
			mtLayout.setVisibility(View.VISIBLE);
		}
		int moLayoutVisibility = moLayout.getVisibility();
		if (moLayoutVisibility == View.VISIBLE) {
			moLayout.setVisibility(LinearLayout.GONE);
		}
		updateMtSettings();
	}
}
