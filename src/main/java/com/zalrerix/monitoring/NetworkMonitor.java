package com.zalrerix.monitoring;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dalvetix.SpeedTestResult;
import com.tm.autotest.AutoTestController;
import com.tm.background.BackgroundTrafficMonitor;
import com.tm.background.HourlyTrafficTracker;
import com.tm.background.ProcessListener;
import com.tm.calltrace.CallTracker;
import com.tm.calltrace.CellEventReporter;
import com.tm.calltrace.QosTracker;
import com.tm.database.BackgroundTaskRunner;
import com.tm.database.CodecUtils;
import com.tm.database.HttpRequests;
import com.tm.database.NetworkUtils;
import com.tm.database.ReportConfig;
import com.tm.database.StatsDao;
import com.tm.database.TrafficLimitHelper;
import com.tm.mobility.CellTrafficTracker;
import com.tm.mobility.LocationTracker;
import com.tm.mobility.SensorSignalMonitor;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.signal.SignalStrengthCollector;
import com.tm.traffic.AppTrafficTracker;
import com.tm.traffic.CellEventMonitor;
import com.tm.traffic.DataConnectionStateTracer;
import com.tm.traffic.ForegroundTracker;
import com.tm.traffic.TrafficHistory2;
import com.tm.traffic.TrafficTracker;
import com.tm.traffic.TrafficTracker2;
import com.tm.wifi.Wifi;
import com.tm.schedule.TaskManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The monitoring engine that TMService owns. It listens to telephony, location and GPS events,
 * builds the trackers and drives them from its handler: a refresh (12) on each service update, the
 * periodic monitoring and save cycles, the limit checks, the connection-setup test and the config
 * and task updates the mediator hands it.
 */
public class NetworkMonitor extends PhoneStateListener implements LocationListener, GpsStatus.Listener,
		Handler.Callback {

	/** Between two monitoring cycles (traffic, limits, widgets). */
	static final long CYCLE_MILLIS = 60 * 1000L;
	/** Between two saves of the trackers to the database. */
	static final long SAVE_MILLIS = 15 * 60 * 1000L;

	private static final ArrayList<ProcessListener> processListeners = new ArrayList<ProcessListener>();
	private static final ArrayList<MonitorListener> stateListeners = new ArrayList<MonitorListener>();

	final Handler handler = new Handler(Looper.getMainLooper(), this);
	boolean stopped;
	private final long startTime = SystemClock.elapsedRealtime();

	CallCounter usageCounter;
	SmsLimitMonitor connectionMonitor;
	final ConnSetupMonitor setupMonitor;
	final IncidentManager eventSummary;
	final AppCounter sessionCounter = new AppCounter();
	final CounterStore primaryProbe = new CounterStore(true);
	final CounterStore secondaryProbe = new CounterStore(false);
	final QosThresholds probeConfig = new QosThresholds();

	final Wifi wifi;
	final LocationTracker netRecorder;
	final CellTrafficTracker receiverTracker;
	final SignalStrengthCollector signalTracker = new SignalStrengthCollector();
	final QosTracker serviceStateTracker = new QosTracker();
	final CallTracker callTracker;
	final CellEventReporter lastCells;
	final TrafficTracker2 traceStore = new TrafficTracker2();
	final AppTrafficTracker historyStore = new AppTrafficTracker(traceStore);
	final TrafficHistory2 eventStore = new TrafficHistory2(traceStore);
	final TrafficTracker appTraffic;
	final ForegroundTracker networkTracker = new ForegroundTracker();
	final CellEventMonitor cellMonitor;
	final BackgroundTrafficMonitor backgroundMonitor = new BackgroundTrafficMonitor();
	final HourlyTrafficTracker hourlyTracker = new HourlyTrafficTracker();
	private AutoTestController autoTest;

	private ServiceState serviceState;
	private SignalStrength signalStrength;
	private long signalTime;
	private int dataState;
	private int callState;
	private boolean callIncoming;
	private long callStart;
	private long callStartElapsed;
	private long lastSetupTime;
	private Handler remoteHandler;

	public NetworkMonitor() {
		StatsDao dao = CoreMediator.getMonitor();
		long restoreStart = SystemClock.elapsedRealtime();
		this.usageCounter = new CallCounter();
		this.connectionMonitor = new SmsLimitMonitor();
		this.setupMonitor = new ConnSetupMonitor();
		this.eventSummary = new IncidentManager(dao);
		Context context = CoreMediator.getContext();
		this.wifi = Wifi.attach(traceStore);
		this.netRecorder = new LocationTracker(wifi);
		this.receiverTracker = new CellTrafficTracker();
		this.callTracker = new CallTracker(CoreMediator.getTelephonyManager(), this, wifi);
		this.lastCells = new CellEventReporter(wifi);
		this.appTraffic = new TrafficTracker(context);
		this.cellMonitor = new CellEventMonitor(new SensorSignalMonitor(context));
		receiverTracker.loadFromDatabase(dao);
		serviceStateTracker.loadFromDatabase(dao);
		traceStore.loadFromSource(dao);
		historyStore.loadApps(dao);
		eventStore.loadFromDatabase(dao);
		networkTracker.restoreState(dao);
		CoreMediator.getPreferences().recordRestore(System.currentTimeMillis(),
				(int) (SystemClock.elapsedRealtime() - restoreStart), dao.isWritable());
		PrefStore.registerPrefsListener(traceStore);
		PrefStore.registerPrefsListener(eventStore);
		CoreMediator mediator = CoreMediator.getInstance();
		CoreMediator.registerWifi(wifi);
		mediator.addSource(connectionMonitor);
		mediator.addSource(setupMonitor);
		mediator.addSource(callTracker);
		mediator.addSource(lastCells);
		mediator.addSource(cellMonitor);
		mediator.addSource(backgroundMonitor);
		mediator.trafficCounter.refresh();
		CoreMediator.checkVersionChange();
		handler.post(new PrefsUpdater(this));
		// The automatic tests saved before a restart are armed again.
		getAutoTest();
		handler.postDelayed(new TimedCoreTask(mediator, CYCLE_MILLIS), CYCLE_MILLIS);
		handler.postDelayed(new TimedCoreTaskAlt(mediator, SAVE_MILLIS), SAVE_MILLIS);
	}

	public static void addProcessListener(ProcessListener listener) {
		synchronized (processListeners) {
			if (!processListeners.contains(listener)) {
				processListeners.add(listener);
			}
		}
	}

	public static void addStateListener(MonitorListener listener) {
		synchronized (stateListeners) {
			if (!stateListeners.contains(listener)) {
				stateListeners.add(listener);
			}
		}
	}

	/** First run of the app: the settings listeners show their first-run screens. */
	static void notifyBackground() {
		synchronized (stateListeners) {
			for (MonitorListener l : stateListeners) {
				l.enableSpeedTest();
			}
		}
	}

	/** The app's version changed: the settings listeners reset what the new version changes. */
	static void notifyForeground() {
		synchronized (stateListeners) {
			for (MonitorListener l : stateListeners) {
				l.resetSettings();
			}
		}
	}

	/** Connection-setup tests since the time (the base of the success share). */
	public static int countTracesSince(long time) {
		return CoreMediator.getMonitor().countConnectTestsAfter(time);
	}

	/** Failed connection-setup tests since the time. */
	public static int countFailedTracesSince(long time) {
		return CoreMediator.getMonitor().countFailedConnectTestsSince(time);
	}

	/** All connection-setup tests. */
	public static long getSetupTestCount() {
		return countTracesSince(0);
	}

	/** All failed connection-setup tests. */
	public static long getFailedSetupTestCount() {
		return countFailedTracesSince(0);
	}

	/** Today's connection-setup tests. */
	public static long getTodaySetupTestCount() {
		return countTracesSince(CodecUtils.startOfDay(System.currentTimeMillis()));
	}

	/** Today's failed connection-setup tests. */
	public static long getTodayFailedSetupTestCount() {
		return countFailedTracesSince(CodecUtils.startOfDay(System.currentTimeMillis()));
	}

	/** The debug screen's test message hook; the engine has nothing to send for it. */
	public static void doNothing() {
	}

	static boolean isDeviceRooted() {
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The engine's cell readings: the last signal, stamped with its time, its level (0 none to 4)
	 * as the status. Empty before the first reading.
	 */
	static NetworkSample[] loadTraces() {
		NetworkMonitor engine = CoreMediator.getEngine();
		if (engine == null || engine.signalStrength == null) {
			return new NetworkSample[0];
		}
		return new NetworkSample[] { new NetworkSample(engine.signalTime, 0, 0, engine.signalStrength.getLevel()) };
	}

	public final long getStartTime() {
		return startTime;
	}

	public final ServiceState getServiceState() {
		return serviceState != null ? serviceState : new ServiceState();
	}

	public final ServiceState getCurrentServiceState() {
		return serviceState;
	}

	public final SignalStrength getSignalStrength() {
		return signalStrength;
	}

	public final MonitoringStats getStatsCollector() {
		return new MonitoringStats();
	}

	/** Time of the last connection-setup test on the wall clock, 0 before the first one. */
	public final long getLastTraceTime() {
		return lastSetupTime;
	}

	/** Time the last connection-setup test was stored, 0 before the first one. */
	public final long getLastSetupStoreTime() {
		return setupMonitor.lastSendTime;
	}

	public final IncidentManager getEventSummary() {
		return eventSummary;
	}

	public final LocationTracker getDataMonitor() {
		return netRecorder;
	}

	public final AppTrafficTracker getHistoryStore() {
		return historyStore;
	}

	/** The automatic tests, built when the engine starts; their stored tasks are restored then. */
	public final synchronized AutoTestController getAutoTest() {
		if (autoTest == null) {
			autoTest = new AutoTestController();
			autoTest.restore();
		}
		return autoTest;
	}

	public final boolean isRoaming() {
		return serviceState != null && serviceState.getRoaming();
	}

	/** True while the mobile data connection is up. */
	public final boolean isCellActive() {
		return dataState == TelephonyManager.DATA_CONNECTED;
	}

	public final CharSequence getSignalText() {
		return signalStrength != null ? NetworkUtils.getSignalStrengthText(signalStrength,
				NetworkProvider.getTelephony().getNetworkType()) : null;
	}

	/** The data limits, checked after each traffic update. */
	public final void applyCellLimits() {
		resetTrafficMonthLimit();
		resetTrafficWeekLimit();
		resetTrafficDayLimit();
		resetTrafficCustomLimit();
	}

	/** A usage correction typed by the user: the data used so far, in bytes. */
	public final void setTraceFlag(long bytes, boolean mobile) {
		traceStore.applyCorrection(bytes, mobile);
	}

	final void clearAppTraces() {
		traceStore.reset4();
	}

	final void flushDataMonitor() {
		serviceStateTracker.resetCounters();
	}

	/**
	 * Asks the server how the network does for the other users around here; the quality screen's
	 * handler gets message 19 once the answer is in.
	 */
	public final void setRemoteHandler(long time, Handler handler) {
		this.remoteHandler = handler;
		PrefStore.setAppFeedbackTs(time);
		Location location = CoreMediator.getLastLocation();
		new TMFeedbackImmediate(this.handler).requestGeneralFeedbackWithTimeout(
				location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0);
	}

	/** Counted by StoreMessageTask for each report sent. */
	public final void incrementSession() {
		CoreMediator.getPreferences().pmpCount++;
	}

	/** The usage limits are checked again after a report went out. */
	public final void sendUsageAlert() {
		usageCounter.checkLimits();
	}

	final void requestCellUpdate() {
		CoreMediator.getPreferences().accumulateAutoSeconds();
		handler.sendEmptyMessage(12);
	}

	final void onBatteryIntent(Intent intent) {
		BatteryState.update(intent);
	}

	final void pauseMonitoring() {
		handler.removeMessages(12);
		traceStore.setScreenOn(false);
		networkTracker.resetRealtime();
		backgroundMonitor.setScreenOn(false);
		PrefStore.setDisplayOn(false);
		cellMonitor.onDisplayOff();
	}

	final void resumeMonitoring() {
		traceStore.setScreenOn(true);
		backgroundMonitor.setScreenOn(true);
		PrefStore.setDisplayOn(true);
		cellMonitor.onDisplayOn();
		handler.sendEmptyMessage(12);
	}

	/**
	 * The device trace that reports carry ahead of their own content. The stored values go out
	 * with it, so the Wi-Fi probe count starts again.
	 */
	public final void appendTrace(StringBuilder builder) {
		builder.append(BatteryState.describeCompact());
		CoreMediator.appendStats(builder, netRecorder);
		wifi.resetCounters();
		signalTracker.appendTo(builder);
		serviceStateTracker.appendQos(builder);
		traceStore.appendDebugInfo(builder);
		appTraffic.appendTo(builder);
		networkTracker.appendState(builder);
		DataConnectionStateTracer.getInstance().appendStates(builder);
		hourlyTracker.appendReport(builder);
		CoreMediator.getInstance().trafficCounter.appendRunningTasks(builder);
		CoreMediator.appendLog(builder);
	}

	/** Sends one report of the given type, with the device trace first when asked. */
	final void buildAndSend(boolean withTrace, int type, String content) {
		StringBuilder builder = new StringBuilder();
		if (withTrace) {
			appendTrace(builder);
		}
		builder.append(content);
		ReportConfig config = ReportConfig.newDefault();
		config.storeType = type;
		config.payload = builder.toString();
		HttpRequests.sendReport(config);
	}

	// ---- voice limits: the reached state of CallCounter persisted ----

	public final void updateVoiceMonthLimit() {
		PrefStore.setVoiceLimitMonthReached(usageCounter.getMonthReachedDay());
		PrefStore.setVoiceLimitMonthTs(usageCounter.getMonthReachedTime());
	}

	public final void updateVoiceWeekLimit() {
		PrefStore.setVoiceLimitWeekReached(usageCounter.getWeekReachedDay());
		PrefStore.setVoiceLimitWeekTs(usageCounter.getWeekReachedTime());
	}

	public final void updateVoiceDayLimit() {
		PrefStore.setVoiceLimitDayReached(usageCounter.getDayReachedDay());
		PrefStore.setVoiceLimitDayTs(usageCounter.getDayReachedTime());
	}

	public final void updateVoiceCustomLimit() {
		PrefStore.setVoiceLimitCustomReached(usageCounter.getCustomReachedMonth());
		PrefStore.setVoiceLimitCustomTs(usageCounter.getCustomReachedTime());
	}

	// ---- SMS limits: the reached state of SmsLimitMonitor persisted ----

	public final void saveSmsMonthLimit() {
		PrefStore.setSmsLimitMonthReached(connectionMonitor.getMonthReached());
		PrefStore.setSmsLimitMonthTs(connectionMonitor.getMonthTime());
	}

	public final void saveSmsWeekLimit() {
		PrefStore.setSmsLimitWeekReached(connectionMonitor.getWeekReached());
		PrefStore.setSmsLimitWeekTs(connectionMonitor.getWeekTime());
	}

	public final void saveSmsDayLimit() {
		PrefStore.setSmsLimitDayReached(connectionMonitor.getDayReached());
		PrefStore.setSmsLimitDayTs(connectionMonitor.getDayTime());
	}

	public final void saveRecordingState() {
		PrefStore.setSmsLimitCustomReached(connectionMonitor.getCustomReached());
		PrefStore.setSmsLimitCustomTs(connectionMonitor.getCustomTime());
	}

	// ---- the limit checks LimitChecker asks for ----

	/** SMS month limit. */
	public final void startWifiRecording() {
		connectionMonitor.checkMonthLimit();
	}

	/** SMS week limit. */
	public final void stopWifiRecording() {
		connectionMonitor.checkWeekLimit();
	}

	/** SMS day limit. */
	public final void startRecording() {
		connectionMonitor.checkDayLimit();
	}

	/** SMS custom limit. */
	public final void stopRecording() {
		connectionMonitor.checkCustomLimit();
	}

	/** Voice month limit. */
	public final void startCounting() {
		usageCounter.checkMonthLimit();
	}

	/** Voice week limit. */
	public final void stopCounting() {
		usageCounter.checkWeekLimit();
	}

	/** Voice day limit. */
	public final void stopAltCounting() {
		usageCounter.checkDayLimit();
	}

	/** Voice custom limit. */
	public final void stopCustomCounting() {
		usageCounter.checkCustomLimit();
	}

	/** Data month limit. */
	public final void resetTrafficMonthLimit() {
		TrafficLimitHelper.applyTrafficLimits(0, isRoaming());
	}

	/** Data week limit. */
	public final void resetTrafficWeekLimit() {
		TrafficLimitHelper.applyTrafficLimits(1, isRoaming());
	}

	/** Data day limit. */
	public final void resetTrafficDayLimit() {
		TrafficLimitHelper.applyTrafficLimits(2, isRoaming());
	}

	/** Data custom limit. */
	public final void resetTrafficCustomLimit() {
		TrafficLimitHelper.applyTrafficLimits(3, isRoaming());
	}

	// ---- the cycles ----

	/** One monitoring cycle: counters, limits, the current tasks and the connection-setup test. */
	final void runCycle() {
		CoreMediator.getPreferences().traceUpdateCount++;
		ActivityManager am = (ActivityManager) CoreMediator.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// The traces take the uids of the running apps; a null list books nothing.
		ArrayList<Integer> uids = new ArrayList<Integer>();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (!uids.contains(process.uid)) {
					uids.add(process.uid);
				}
			}
		}
		traceStore.onTrafficUpdate(uids, System.currentTimeMillis(), NetworkUtils.isMobileNetworkConnected());
		historyStore.collectTraffic();
		eventStore.refreshDays();
		receiverTracker.updateDay();
		hourlyTracker.update();
		appTraffic.refresh();
		networkTracker.trackForegroundApp(am);
		// New SMS go on to the SMS widgets.
		if (connectionMonitor.countSinceLastCheck() > 0) {
			CoreMediator.getInstance().sendSmsUpdate();
		}
		usageCounter.checkLimits();
		CoreMediator.getInstance().trafficCounter.refresh();
		setupMonitor.checkConnection(SystemClock.elapsedRealtime(), null);
		backgroundMonitor.start();
		// one sampler at a time: a cycle that comes early (screen on) restarts the running burst
		handler.removeCallbacks(sampler);
		handler.post(sampler);
	}

	/** Takes the background traffic samples, one a second, until the monitor has enough. */
	private final Runnable sampler = new Runnable() {
		@Override
		public void run() {
			if (!stopped && backgroundMonitor.sampleIfDue()) {
				handler.postDelayed(this, 1000L);
			}
		}
	};

	/** One save cycle: the trackers write what they collected to the database. */
	final void runSave() {
		BackgroundTaskRunner runner = new BackgroundTaskRunner(CoreMediator.getMonitor(), traceStore);
		runner.enqueue(traceStore);
		// The per-app store takes its rows from the app list, which only this refresh builds.
		traceStore.refreshAppList();
		runner.enqueue(historyStore);
		runner.enqueue(eventStore);
		runner.enqueue(appTraffic);
		runner.enqueue(networkTracker);
		runner.enqueue(receiverTracker);
		runner.enqueue(serviceStateTracker);
		runner.enqueue(SignalStrengthCollector.getStore());
		runner.dispatch();
		DataConnectionStateTracer.getInstance().saveStates();
	}

	private void stop() {
		stopped = true;
		handler.removeCallbacksAndMessages(null);
		backgroundMonitor.stop();
		if (autoTest != null) {
			// The next engine arms the stored tasks again.
			autoTest.cancel();
		}
		runSave();
		cellMonitor.flushHistory();
		CoreMediator.unregisterWifi(wifi);
		CoreMediator.getInstance().detachEngine(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After stop only the values stored while stopping (23) are still written.
		if (stopped && msg.what != 23) {
			return true;
		}
		CoreMediator mediator = CoreMediator.getInstance();
		try {
			switch (msg.what) {
			case 12:
				runCycle();
				break;
			case 18:
				stop();
				break;
			case 23:
				mediator.writeMetadata((byte[]) msg.obj);
				break;
			case 25:
				// Fetching is network work: it runs off the main thread.
				new Thread(new ConfigUpdate(mediator, (Long) msg.obj, false)).start();
				break;
			case 28:
				TaskManager.storeEvents((JSONArray) msg.obj);
				mediator.getTrafficData().refresh();
				break;
			case 29:
				new Thread(new ConfigUpdate(mediator, (Long) msg.obj, true)).start();
				break;
			case 32:
				JSONObject d = (JSONObject) msg.obj;
				CoreMediator.getMonitor().deleteScheduledTasks(d.optString("task_type", ""),
						d.optString("name", ""), d.optString("id", ""), d.optLong("start_long", 0),
						d.optLong("end_long", 0), d.optInt("status", -1));
				mediator.getTrafficData().refresh();
				break;
			case 322:
				lastSetupTime = System.currentTimeMillis();
				setupMonitor.sendConnSetup((SpeedTestResult) msg.obj);
				break;
			case 601:
				probeConfig.update((JSONObject) msg.obj);
				if (remoteHandler != null) {
					remoteHandler.sendEmptyMessage(19);
				}
				break;
			default:
				return false;
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return true;
	}

	/** Fetches and applies a new config or new task definitions. */
	static final class ConfigUpdate implements Runnable {
		final CoreMediator mediator;
		final long id;
		final boolean tasks;

		ConfigUpdate(CoreMediator mediator, long id, boolean tasks) {
			this.mediator = mediator;
			this.id = id;
			this.tasks = tasks;
		}

		@Override
		public void run() {
			if (tasks) {
				CoreMediator.updateTasks(mediator, id);
			} else {
				CoreMediator.updateConfig(mediator, id);
			}
		}
	}

	// ---- telephony, location and GPS events ----

	@Override
	public void onServiceStateChanged(ServiceState state) {
		this.serviceState = state;
		serviceStateTracker.updateServiceState(state);
		lastCells.onServiceStateChanged(state);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength strength) {
		this.signalStrength = strength;
		this.signalTime = System.currentTimeMillis();
		signalTracker.update(strength);
		callTracker.onSignalChanged(strength);
		backgroundMonitor.setNetworkType(NetworkProvider.getTelephony().getNetworkType());
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		TelephonyManager tm = CoreMediator.getTelephonyManager();
		String operator = tm != null ? tm.getNetworkOperator() : null;
		callTracker.onCellChanged(location, operator, isRoaming());
		lastCells.onCellLocationChanged(location, operator, isRoaming());
		cellMonitor.onCellChanged(location);
		hourlyTracker.onCellChanged(location);
		backgroundMonitor.setLocation(location, tm != null ? tm.getNetworkOperatorName() : null, isRoaming());
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		callTracker.onCallStateChanged(state, number);
		countCall(state);
	}

	/**
	 * Books each call in the call statistics when it ends: one call and its seconds (types base
	 * and base + 1, direction 0 outgoing, 1 incoming), or one missed call (base + 2). The base
	 * stands for the place: 0 unknown or elsewhere, 5 home, 8 work, 11 roaming.
	 */
	private void countCall(int state) {
		long now = System.currentTimeMillis();
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && callState != state) {
			callIncoming = callState == TelephonyManager.CALL_STATE_RINGING;
			callStart = now;
			callStartElapsed = SystemClock.elapsedRealtime();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && callState != state) {
			int place = isRoaming() ? 11 : receiverTracker.getState() == 1 ? 5 : receiverTracker.getState() == 2 ? 8 : 0;
			StatsDao dao = CoreMediator.getMonitor();
			if (callState == TelephonyManager.CALL_STATE_RINGING) {
				dao.upsertCdrStatistic(new NetworkSample(now, place + 2, 1, 1));
			} else {
				int direction = callIncoming ? 1 : 0;
				dao.upsertCdrStatistic(new NetworkSample(callStart, place, direction, 1));
				dao.upsertCdrStatistic(new NetworkSample(callStart, place + 1, direction, (int) ((SystemClock.elapsedRealtime() - callStartElapsed) / 1000)));
			}
			CoreMediator.getInstance().sendCallUpdate();
		}
		callState = state;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		this.dataState = state;
		callTracker.onNetworkStateChanged(state);
		DataConnectionStateTracer.getInstance().recordState(state);
	}

	@Override
	public void onLocationChanged(Location location) {
		// a fix of the passive provider whose source the privacy settings do not allow is dropped
		location = NetworkUtils.validateLocation(LocationManager.PASSIVE_PROVIDER, location);
		if (location == null) {
			return;
		}
		netRecorder.onLocationChanged(location);
		CoreMediator.getInstance().trafficCounter.updateCurrentTasks(System.currentTimeMillis(),
				location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onGpsStatusChanged(int event) {
		netRecorder.onGpsEvent(event);
	}
}
