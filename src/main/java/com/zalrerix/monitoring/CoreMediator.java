/*
 * Keeps one process-wide instance, created by initialize, that ties together the Android context,
 * the configuration, the attached NetworkMonitor engine and the StatsDao statistics store. Static
 * accessors read that instance, so initialize must run before them, and initializeState must run
 * before anything that uses the DAO, the exception recorder, the source arrays or the preferences
 * counters. Engine-dependent methods return placeholders or do nothing between detachEngine and
 * the next attachEngine. Requests that change the engine's state are sent as numbered messages to
 * the engine's handler rather than called directly. storeValue produces encrypted, newline-free
 * entries, writeMetadata appends lines to a file, and appendMetadata consumes that file and groups
 * the decrypted entries by label.
 */
package com.zalrerix.monitoring;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tm.background.BackgroundTrafficMonitor;
import com.tm.background.ProcessListener;
import com.tm.config.RegionConfig;
import com.tm.database.CodecUtils;
import com.tm.database.ByteSearch;
import com.tm.database.FormatStyle;
import com.tm.database.NetworkUtils;
import com.tm.database.PayloadBuilder;
import com.tm.database.ResponseCallback;
import com.tm.database.StatsDao;
import com.tm.heartbeat.HeartBeatMonitor;
import com.tm.mobility.CellTrafficTracker;
import com.tm.mobility.LocationTracker;
import com.tm.mobility.LocationTracker2;
import com.tm.network.NetworkProviderBuilder;
import com.tm.network.TelephonyProvider;
import com.tm.network.WifiManagerProvider;
import com.tm.network.WifiProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.records.FeatureFlags;
import com.tm.records.RecordStore;
import com.tm.schedule.TaskManager;
import com.tm.signal.SignalStrengthCollector;
import com.dalvetix.SpeedTestResult2;
import com.tm.traffic.TrafficHistory2;
import com.tm.traffic.TrafficTotals;
import com.tm.wifi.Wifi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central coordination facade for the monitoring core.
 * Aggregates subsystem references and routes cross-cutting requests.
 */
public final class CoreMediator {

	/* Singleton holding the initialized state of the core. */
	protected static CoreMediator instance;

	/**
	 * Returns the most recent known location.
	 */
	public static Location getLastLocation() {
		return NetworkUtils.getBestLocation();
	}

	/**
	 * Returns the last location of the core location tracker if enabled,
	 * otherwise null.
	 */
	public static Location getCurrentLocation() {
		// Gated by the Wifi location flag, not the GPS one. When the flag is on this dereferences
		// the singleton, so initialize must have run first.
		return !FeatureFlags.isLocationWifi() ? null : instance.statsStore
				.getLastLocation();
	}

	/**
	 * Returns the last location of the given tracker if enabled, otherwise
	 * null.
	 */
	public static Location getLocationFrom(LocationTracker2 helper) {
		// Gated by the GPS location flag; the location comes from the passed tracker, not from the
		// mediator's own statsStore.
		return !FeatureFlags.isLocationGps() ? null : helper.getLastLocation();
	}

	/**
	 * Returns the most recent cell location if enabled otherwise null.
	 */
	public static CellLocation getCellLocation(TelephonyManager manager) {
		return FeatureFlags.isLocationCell() ? manager.getCellLocation() : null;
	}

	/**
	 * Returns the most recent cell location based on the cell helper if
	 * enabled.
	 */
	public static CellLocation getCellLocationFrom(TelephonyProvider helper) {
		return FeatureFlags.isLocationCell() ? helper.getCellLocation() : null;
	}

	/**
	 * Returns the initialized TMCoreMediator for the monitoring engine.
	 */
	public static CoreMediator getInstance() {
		return instance;
	}

	/**
	 * Initializes the TMCoreMediator using the configuration provided in the
	 * config interface.
	 */
	public static CoreMediator initialize(Context context, ConfigStore config) {
		// Only the first call's context and config are used; later calls return the existing
		// instance and ignore their arguments.
		if (instance == null) {
			instance = new CoreMediator(context, config);
		}

		return instance;
	}

	/**
	 * Parses the JSON payload.
	 */
	public static JSONObject parseJson(byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException, NoSuchPaddingException, JSONException {
		return ConfigLoader.parseConfig(data);
	}

	/**
	 * Sets the persisted version code manually.
	 */
	public static void setStoredVersionCode(int value) {
		// Changes the in-memory value only; nothing is written to PrefStore, so checkVersionChange
		// compares against this value until the process restarts.
		instance.storedVersionCode = value;
	}

	/**
	 * Adds a client side listener for process events. Registered at the
	 * background monitor and at the network monitor.
	 */
	public static void addProcessListener(ProcessListener listener) {
		// The same listener is handed to both monitors, so it hears process events from each of
		// them.
		BackgroundTrafficMonitor.addListener(listener);
		NetworkMonitor.addProcessListener(listener);
	}

	/**
	 * Adds a listener for system events.
	 */
	public static void addTaskListener(MonitorListener listener) {
		NetworkMonitor.addStateListener(listener);
	}

	/**
	 * Loads the task definitions for the given id and hands them to the
	 * engine.
	 */
	static void updateTasks(CoreMediator mediator, long taskDefId) {
		// A null or empty definition is logged as an error and nothing else happens.
		byte[] data = ConfigLoader.loadTaskDefinitions(taskDefId);
		if (data != null && data.length != 0) {
			try {
				JSONObject json = ConfigLoader.parseConfig(data);
				// A payload without a "tasks" key is ignored silently; one with tasks but no
				// running engine is logged and the stored task definition id is left unchanged.
				if (json.has("tasks")) {
					if (mediator.engine != null) {
						// The id is stored before dispatch, so requestUpdate will refuse this id
						// and any lower one even if the array turns out to be empty.
						PrefStore.setTaskDefId(taskDefId);
						JSONArray tasks = json.getJSONArray("tasks");
						/* The last "delete_tasks" entry wins over the task list */
						JSONObject deleteTask = null;
						int length = tasks.length();
						for (int i = 0; i < length; i++) {
							JSONObject task = tasks.getJSONObject(i);
							if (task.has("type")
									&& "delete_tasks".equals(task.getString("type"))) {
								deleteTask = task;
							}
						}

						// Example: for [A, {type: delete_tasks} X, B] only X is sent as message 32
						// and A and B are dropped; for [A, B] the whole array is sent as message
						// 28; for [] nothing is sent.
						if (length > 0) {
							if (deleteTask != null) {
								mediator.engine.handler.obtainMessage(32, deleteTask)
										.sendToTarget();
							} else {
								mediator.engine.handler.obtainMessage(28, tasks)
										.sendToTarget();
							}
						}
					} else {
						logError(new Exception("Can't update tasks."));
					}
				}
			} catch (Exception e) {
				// Parse errors and JSON errors from malformed task entries are logged and stop the
				// whole update.
				logError(e);
			}
		} else {
			logError(new Exception("Invalid taskdef length."));
		}
	}

	/**
	 * Registers the Wifi receiver for scan results and state changes and adds
	 * it as a status source.
	 */
	public static void registerWifi(Wifi wifiMonitor) {
		// The cast throws ClassCastException unless the Wifi object also implements StatusSource,
		// and addSource needs initializeState to have run.
		registerWifiReceiver(wifiMonitor);
		instance.addSource((StatusSource) wifiMonitor);
	}

	/**
	 * Registers the shared Wifi receiver for scan results and state changes, dropping an earlier
	 * registration first so that it is registered once.
	 */
	private static void registerWifiReceiver(Wifi wifiMonitor) {
		IntentFilter intentF = new IntentFilter();
		intentF.addAction("android.net.wifi.SCAN_RESULTS");
		intentF.addAction("android.net.wifi.STATE_CHANGE");
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException;
			// it is swallowed so repeated calls leave exactly one registration.
			instance.context.unregisterReceiver(wifiMonitor);
		} catch (IllegalArgumentException e) {
		}
		instance.context.registerReceiver(wifiMonitor, intentF);
	}

	/**
	 * Logs an error to the dump writer for sending at a later point.
	 */
	public static void logError(Exception e) {
		// Before initialize and initializeState the exception is dropped without a trace.
		if (instance != null && instance.dumpWriter != null)
			instance.dumpWriter.recordException(e);
	}

	/**
	 * Appends logged exception to the passed string builder.
	 */
	public static void appendLog(StringBuilder sb) {
		if (instance != null && instance.dumpWriter != null)
			instance.dumpWriter.appendExceptions(sb);
	}

	/**
	 * Appends the passed location to the buffer with the core meta data and the
	 * location itself.
	 */
	public static void appendStats(StringBuilder buffer, LocationTracker stats) {
		// A null tracker appends nothing at all, not even the metadata.
		if (stats != null) {
			buffer.append("b{");
			// appendMetadata consumes and deletes the metadata file, so a second call emits
			// "b{...}" without the earlier metadata.
			appendMetadata(buffer);
			// The location is written only when a config exists and core.locations.persistent is
			// false or missing.
			if (instance.config != null
					&& !instance.config.getBoolean("core.locations.persistent",
							false)) {
				stats.write(buffer, false);
			}
			buffer.append("}");
		}
	}

	/**
	 * Returns -1 when the config or context lookup throws; File.length reports 0 for a database
	 * file that does not exist yet.
	 */
	public static long getDatabaseSize() {
		long sz = -1;
		try {
			String dbName = instance.config.getDatabaseName();
			File f = new File(instance.context.getDatabasePath(dbName).getPath());
			sz = f.length();
		} catch (Exception e) {
			logError(e);
		}

		return sz;
	}

	/**
	 * Check if version code has changed.
	 */
	public static boolean checkVersionChange() {
		// A stored value of 0 means no version was ever saved: the new code is persisted, the
		// monitor is told to go to the background, and the result is false.
		boolean result = false;
		int currentVersionCode = instance.storedVersionCode;
		int newVersionCode = instance.config.getVersionCode();

		if (currentVersionCode == 0) {
			/* First time saving the version code */
			PrefStore.setLastVersionCode(newVersionCode);
			instance.storedVersionCode = newVersionCode;
			NetworkMonitor.notifyBackground();
		} else if (currentVersionCode != newVersionCode) {
			/* Version Code has changed */
			if (currentVersionCode != newVersionCode && newVersionCode > 0) {
				NetworkMonitor.notifyForeground();
				result = true;
			}
		}

		return result;
	}

	public static ResponseCallback getMetrics() {
		// Created on first use and then shared by all callers.
		if (metrics == null) {
			metrics = new MediatorTransmissionListener();
		}

		return metrics;
	}

	/**
	 * Returns the current roaming state (cellular).
	 */
	public static boolean isRoaming() {
		boolean rc = false;

		// The engine's view wins while it is attached; otherwise the TelephonyManager is asked,
		// and false is returned when neither is available.
		if (instance.engine != null) {
			rc = instance.engine.isRoaming();
		} else {
			TelephonyManager tm = getTelephonyManager();
			if (tm != null) {
				rc = tm.isNetworkRoaming();
			}
		}

		return rc;
	}

	final void loadServers() {
		// Replaces the whole server list that selectServer chooses from, using the speed test URLs
		// of the current configuration.
		this.servers = CodecUtils.parseRecords(config.getSpeedTestConfig().getUrls());
	}

	static boolean isServiceRunning() {
		boolean running = false;
		try {
			Context context = instance.context;
			String serviceClassName = TMService.class.getName();
			String packageName = context.getPackageName();
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// A match needs both this app's package and the TMService class name; any failure is
			// logged and reported as not running.
			List<ActivityManager.RunningServiceInfo> services = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
				if (packageName.equals(serviceInfo.service.getPackageName())
						&& serviceClassName.equals(serviceInfo.service
								.getClassName())) {
					running = true;
					break;
				}
			}
		} catch (Exception e) {
			logError(e);
		}

		return running;
	}

	/**
	 * Preference key, inside service_prefs, under which setOptIn stores the opt-in state.
	 */
	private static String stateKey = "KEY_STATE_20140318";
	private static ResponseCallback metrics = null;

	/**
	 * Holds DataListener entries; every access goes through lock.
	 */
	private final ArrayList listeners = new ArrayList();
	protected final Context context;
	private final Object lock = new Object();
	final ConfigStore config;
	/**
	 * Set by attachEngine and cleared by detachEngine; most instance methods check it for null
	 * before use.
	 */
	protected NetworkMonitor engine;
	protected TaskManager trafficCounter;
	/**
	 * Created in initializeState; several reset and query methods dereference it without a null
	 * check.
	 */
	private StatsDao monitor;
	private RecordStore speedTestHelper = null;
	private String versionName = "";
	private int versionCode;
	private int storedVersionCode;
	private String appLabel = "";
	private String packageName = "";
	private ExceptionRecorder dumpWriter;
	private String dumpFileName;
	private final FeatureFlags deviceInfo;
	protected PhoneStats preferences;
	private ServerConfig[] servers = new ServerConfig[0];
	/**
	 * Parallel to sourceValues: index i of both arrays belongs to the same StatusSource label, and
	 * both grow together in addSource.
	 */
	private String[] sourceKeys;
	private String[] sourceValues;
	/**
	 * Maps a source label to its ReportBuilder; only sources that supplied details have an entry.
	 */
	private HashMap sourceData;
	private long lastSendTime;
	private long lastScanTime;
	private long lastUpdateTime;
	/**
	 * Receives onStarted from attachEngine and onStopped from detachEngine.
	 */
	ChangeListener listener;
	private final LocationTracker2 statsStore;
	TMEventEngine eventEngine;

	/**
	 * Only the basic references are set here; initializeState creates the recorder, the DAO, the
	 * preferences and the source arrays.
	 */
	private CoreMediator(Context context, ConfigStore config) {
		this.context = context;
		this.config = config;
		this.deviceInfo = config.getSettings();
		new NetworkProviderBuilder().build(context);
		this.statsStore = new LocationTracker2(context);
		this.trafficCounter = new TaskManager();
	}

	/** The monitoring service's repeating 3-hour tick, as scheduleAlarm sets it and cancel removes it. */
	public static PendingIntent getTickAlarm(Context context) {
		// PendingIntent.getService returns the same token for the same target and request code 0
		// (extras are ignored in that match), which is what lets updateConfig and scheduleAlarm
		// cancel the alarm.
		Intent i = new Intent(context, TMService.class);
		i.putExtra("com.tm.widget.idIntent", "RO.AMTick");
		return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
	}

	private void scheduleAlarm() {
		try {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = getTickAlarm(context);
			if (sender != null) {
				am.cancel(sender);
			}

			// Example: at 10:20 local time, local milliseconds mod three hours is 1 h 20 min, so
			// nextTick is now plus 1 h 40 min, which is 12:00 local; exactly on a boundary the
			// first tick is three hours later.
			long triggerTime = System.currentTimeMillis();
			long mod = TimeZone.getDefault().getOffset(triggerTime)
					+ triggerTime;
			/* Next full three-hour boundary in local time */
			long nextTick = triggerTime + 3 * 60 * 60 * 1000 - mod % (3 * 3600 * 1000);
			// The earlier alarm was cancelled just above, so only one repeating tick exists after
			// this call.
			am.setRepeating(AlarmManager.RTC_WAKEUP, nextTick, 3 * 3600 * 1000,
					sender);

			// These counters are updated only after the alarm was set; any exception, including a
			// null preferences object, is swallowed without logging.
			this.preferences.screenOffTime = triggerTime;
			this.preferences.screenOnCount++;
		} catch (Exception e) {
		}
	}

	/**
	 * Private store for the opt-in state; the legacy com.myflow.monitor store is read only by
	 * isEnabled.
	 */
	private SharedPreferences getServicePrefs() {
		return context.getSharedPreferences("service_prefs",
				Context.MODE_PRIVATE);
	}

	private byte[] readMetadata() {
		byte[] result = new byte[0];

		byte[] buffer = new byte[1024];
		try {
			// A missing file yields an empty array rather than null.
			if (context.getFileStreamPath("ro_metadata.dat").exists()) {
				FileInputStream fis = context
						.openFileInput("ro_metadata.dat");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The file is read completely in 1 KB chunks into memory.
				int bytesRead = fis.read(buffer);
				while (bytesRead > 0) {
					baos.write(buffer, 0, bytesRead);

					bytesRead = fis.read(buffer);
				}

				fis.close();
				result = baos.toByteArray();
			}
		} catch (Exception e) {
			logError(e);
		}
		// The file is deleted even when reading failed, so each stored entry is returned at most
		// once.
		context.deleteFile("ro_metadata.dat");

		return result;
	}

	/**
	 * The engine buffer is flushed only when attached, but the DAO call always runs and needs
	 * initializeState to have run.
	 */
	private void resetQoS() {
		if (engine != null) {
			engine.flushDataMonitor();
		}

		monitor.clearQos();
	}

	private void resetConnections() {
		// Connection test records are cleared only while an engine is attached.
		if (engine != null && instance.monitor != null) {
			instance.monitor.clearConnectTests();
		}
	}

	public static Context getContext() {
		return instance.context;
	}

	/**
	 * Loads the configuration for the given id and restarts the service if it
	 * is running.
	 */
	static void updateConfig(CoreMediator mediator, long configId) {
		try {
			JSONObject json = ConfigLoader.loadConfig(mediator.context, configId,
					mediator.config);
			if (json != null && json.length() > 0) {
				// Servers are reparsed only when the new configuration carries speed test URLs.
				if (json.has("core.st.urls")) {
					mediator.loadServers();
				}

				// The same alarm PendingIntent as in scheduleAlarm, so cancel removes that
				// repeating alarm before the restart.
				if (isServiceRunning()) {
					AlarmManager am = (AlarmManager) mediator.context
							.getSystemService(Context.ALARM_SERVICE);
					PendingIntent sender = getTickAlarm(mediator.context);
					if (sender != null) {
						am.cancel(sender);
					}

					// The stop time and stop count are recorded before restarting; startService
					// may switch to heartbeat mode instead of starting TMService again.
					mediator.context.stopService(new Intent(mediator.context,
							TMService.class));
					mediator.preferences.serviceStopTime = System.currentTimeMillis();
					mediator.preferences.serviceStopCount++;
					mediator.startService();
				}
			}
		} catch (Exception e) {
			// Load and restart failures are logged; the previous configuration stays in effect.
			logError(e);
		}
	}

	public static void unregisterWifi(Wifi wifiMonitor) {
		// Unlike registerWifiReceiver, this does not catch the IllegalArgumentException thrown for
		// a receiver that is not registered.
		instance.context.unregisterReceiver(wifiMonitor);
	}

	public static void appendMetadata(StringBuilder buffer) {
		// Each line of the file is one Base64 text of an AES-encrypted "key;value" entry, in the
		// layout storeValue builds.
		byte[] data = instance.readMetadata();
		if (data != null && data.length != 0) {
			int dataLength = data.length;
			int startIndex = 0;
			int endIndex = ByteSearch.indexOfByte(data, startIndex, (byte) '\n');
			ArrayList blocks = new ArrayList();
			// Each entry is the bytes from startIndex up to the next '\n'; the loop continues
			// while that newline index is positive and startIndex is still inside the data.
			while (endIndex > 0 && startIndex < dataLength) {
				int encryptedLength = endIndex - startIndex;
				byte[] encryptedBlock = new byte[encryptedLength];
				System.arraycopy(data, startIndex, encryptedBlock, 0,
						encryptedLength);
				try {
					encryptedBlock = PayloadBuilder.decryptAes(Base64
							.decode(encryptedBlock, Base64.NO_WRAP));
					blocks.add(encryptedBlock);
				} catch (Exception e) {
					logError(e);
				}
				startIndex = endIndex + 1;
				endIndex = ByteSearch.indexOfByte(data, startIndex,
						(byte) '\n');
			}

			if (!blocks.isEmpty()) {
				HashMap blockGroups = new HashMap();
				Iterator iterator = blocks.iterator();
				while (iterator.hasNext()) {
					byte[] block = (byte[]) iterator.next();
					// Byte 59 is ';'; the split is at the first ';', so a value may itself contain
					// ';'.
					int metadataEnd = ByteSearch.indexOfByte(block, 0,
							(byte) 59);
					// Entries with an empty key or an empty value are dropped.
					if (metadataEnd > 0 && metadataEnd + 1 < block.length) {
						String key = new String(block, 0, metadataEnd);
						int metadataLength = block.length - metadataEnd - 1;
						ByteArrayOutputStream baos = (ByteArrayOutputStream) blockGroups
								.get(key);
						if (baos == null) {
							baos = new ByteArrayOutputStream();
							blockGroups.put(key, baos);
						}

						try {
							// Values with the same key are concatenated in file order: "wifi;A"
							// then "wifi;B" become the group "wifi" with content "AB".
							baos.write(block, metadataEnd + 1, metadataLength);
						} catch (Exception e) {
							logError(e);
						}
					}
				}

				// Groups come out in HashMap order, which does not follow file order.
				iterator = blockGroups.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					String label = (String) entry.getKey();
					ByteArrayOutputStream baos = (ByteArrayOutputStream) entry
							.getValue();
					// Each group is written as label{description values report}; the description
					// comes from addSource and is "" for labels never registered.
					buffer.append(label);
					buffer.append("{");
					buffer.append(instance.lookupValue(label));
					buffer.append(baos.toString());
					ReportBuilder reportBuilder = (ReportBuilder) instance.sourceData
							.get(label);
					if (reportBuilder != null) {
						buffer.append(reportBuilder.buildReport());
					}
					buffer.append("}");
				}
			}
		}
	}

	public static StatsDao getMonitor() {
		return instance.monitor;
	}

	private String lookupValue(String key) {
		// Linear scan; the first matching label wins, and addSource never adds a second one.
		for (int i = 0; i < this.sourceKeys.length; i++) {
			if (this.sourceKeys[i] != null
					&& this.sourceKeys[i].equals(key)) {
				return this.sourceValues[i];
			}
		}

		return "";
	}

	public static PhoneStats getPreferences() {
		return instance.preferences;
	}

	public static long getUptime() {
		long uptime = SystemClock.elapsedRealtime();
		// The result is the difference to the engine's start time divided by 1000, truncated; a
		// difference of 125,900 gives 125. Without an engine it is 0.
		if (instance.engine != null) {
			uptime = (uptime - instance.engine.getStartTime()) / 1000;
		} else {
			uptime = 0;
		}

		return uptime;
	}

	public static ConfigStore getConfig() {
		return instance.config;
	}

	public static FeatureFlags getDeviceInfo() {
		return instance.deviceInfo;
	}

	public static long getLastCheck() {
		// This is the task definition id written by updateTasks and reset to 0 by resetIfEnabled.
		return PrefStore.getTaskDefId();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The number of reports waiting in the send queue.
	 */
	public static int getBufferSize() {
		return instance.monitor != null ? instance.monitor.getTxMessageCount() : 0;
	}

	public static String getVersionName() {
		return instance.versionName;
	}

	public static int getVersionCode() {
		return instance.versionCode;
	}

	public static int getStoredVersionCode() {
		return instance.storedVersionCode;
	}

	public static String getAppLabel() {
		return instance.appLabel;
	}

	public static String getPackageName() {
		return instance.packageName;
	}

	public static NetworkMonitor getEngine() {
		return instance.engine;
	}

	/**
	 * Get the system services for querying telephony/cell info
	 */
	public static TelephonyManager getTelephonyManager() {
		TelephonyManager tm = null;
		// Null before initialize; the same guard applies to the other system service getters
		// below.
		if (instance != null && instance.context != null) {
			tm = (TelephonyManager) instance.context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		return tm;
	}

	/**
	 * Get the system services for querying network state info
	 */
	public static ConnectivityManager getConnectivityManager() {
		ConnectivityManager cm = null;
		if (instance != null && instance.context != null) {
			cm = (ConnectivityManager) instance.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return cm;
	}

	/**
	 * Returns a Wifi provider backed by the system WifiManager.
	 */
	public static WifiProvider getWifiHelper() {
		WifiProvider rc = null;
		// A new provider wrapping the system WifiManager is created on every call.
		if (instance != null && instance.context != null)
			rc = new WifiManagerProvider(getWifiManager());

		return rc;
	}

	/**
	 * True while the data saver restricts this app's mobile data.
	 */
	public static boolean isMobileDataRestricted() {
		ConnectivityManager cm = getConnectivityManager();
		// True only for the ENABLED status; a whitelisted or disabled data saver reports false, as
		// does a missing ConnectivityManager.
		return cm != null
				&& cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
	}

	public static WifiManager getWifiManager() {
		WifiManager rc = null;
		if (instance != null && instance.context != null)
			rc = (WifiManager) instance.context.getSystemService(Context.WIFI_SERVICE);

		return rc;
	}

	public static AudioManager getAudioManager() {
		AudioManager am = null;
		if (instance != null && instance.context != null)
			am = (AudioManager) instance.context.getSystemService(Context.AUDIO_SERVICE);

		return am;
	}

	public final boolean isOptedIn() {
		boolean rc = false;
		// The result is true only when neither store holds an opt-in state and
		// core.flag.optin.auto is set. When either stored state is on, the service is started and
		// the result is false.
		boolean enabled = isEnabled();
		if (!enabled) {
			/* Check the stored opt-in state */
			Boolean prefEnabled = PrefStore.getOptInOut();
			if (prefEnabled != null && prefEnabled) {
				if (!enabled) {
					enabled = true;
				}
			}

			if (!enabled && prefEnabled == null) {
				rc = instance.config.getBoolean("core.flag.optin.auto",
						false);
			}
		}

		if (enabled) {
			startService();
		}

		return rc;
	}

	final boolean isScreenOn() {
		boolean rc = false;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// False when no PowerManager is available.
		if (pm != null) {
			rc = pm.isScreenOn();
		}
		return rc;
	}

	public final List getCells() {
		List rc = null;
		if (engine != null) {
			rc = engine.traceStore.getVisibleUids();
		} else {
			// Without an engine an empty list is returned, never null.
			rc = new ArrayList();
		}
		return rc;
	}

	public final void clearCellData() {
		if (engine != null) {
			engine.traceStore.refreshAppList();
		}
	}

	public final TrafficHistory2 getRadioData() {
		TrafficHistory2 info = null;
		if (engine != null) {
			info = engine.eventStore;
		}
		return info;
	}

	public final void resetAppTraces() {
		if (engine != null) {
			engine.clearAppTraces();
		}

		// The database part runs even without an engine.
		if (monitor != null) {
			monitor.clearTraces();
			monitor.clearTraceApps();
			monitor.clearTotalTraffic();
		}
	}

	public final void resetVoice() {
		if (engine != null) {
			// All in-memory call counters of the engine's session counter are zeroed, for each
			// period and for roaming.
			AppCounter data = engine.sessionCounter;
			data.callsIn = 0;
			data.callsOut = 0;
			data.durationIn = 0;
			data.durationOut = 0;
			data.roamingCallsIn = 0;
			data.roamingCallsOut = 0;

			data.dayIn.value = 0;
			data.dayOut.value = 0;
			data.dayTotal.value = 0;

			data.weekIn.value = 0;
			data.weekOut.value = 0;
			data.weekTotal.value = 0;

			data.monthIn.value = 0;
			data.monthOut.value = 0;
			data.monthTotal.value = 0;

			data.customIn.value = 0;
			data.customOut.value = 0;
			data.customTotal.value = 0;

			data.roamingDayIn.value = 0;
			data.roamingDayOut.value = 0;
			data.roamingDayTotal.value = 0;

			data.roamingWeekIn.value = 0;
			data.roamingWeekOut.value = 0;
			data.roamingWeekTotal.value = 0;

			data.roamingMonthIn.value = 0;
			data.roamingMonthOut.value = 0;
			data.roamingMonthTotal.value = 0;

			data.roamingCustomIn.value = 0;
			data.roamingCustomOut.value = 0;
			data.roamingCustomTotal.value = 0;

			engine.callTracker.clearTickets();
		}

		// The DAO is used unconditionally, so initializeState must have run even when no engine is
		// attached.
		monitor.clearCdrMainStatistics();
		// Sent after the counters and table are cleared, so widgets show the zeroed values.
		sendCallUpdate();
		PrefStore.resetVoiceLimitReached();

		// Each period's reached flag and timestamp are set to -1 and written in one commit.
		PrefsEditor pe = new PrefsEditor();
		pe.putInt("PREF_VOICELIMIT_MONTH_REACHED", -1);
		pe.putLong("PREF_VOICELIMIT_MONTH_TIMESTAMP", -1L);
		pe.putInt("PREF_VOICELIMIT_WEEK_REACHED", -1);
		pe.putLong("PREF_VOICELIMIT_WEEK_TIMESTAMP", -1L);
		pe.putInt("PREF_VOICELIMIT_DAY_REACHED", -1);
		pe.putLong("PREF_VOICELIMIT_DAY_TIMESTAMP", -1L);
		pe.putInt("PREF_VOICELIMIT_CUSTOM_REACHED", -1);
		pe.putLong("PREF_VOICELIMIT_CUSTOM_TIMESTAMP", -1L);

		pe.commit();

		PrefStore.getInt2("PREF_VOICELIMIT_MONTH_REACHED", 0);
		// A fresh counter loads the cleared limit state; the old one would store its own again.
		if (engine != null) {
			engine.usageCounter = new CallCounter();
		}
	}

	public final void resetSms() {
		// Same sequence as resetVoice but for the secondary statistics table and the SMS limit
		// preferences; widgets are refreshed after the table is cleared.
		monitor.clearCdrSecondaryStatistics();
		sendSmsUpdate();
		PrefStore.resetSmsLimitReached();

		PrefsEditor pe = new PrefsEditor();
		pe.putInt("PREF_SMSLIMIT_MONTH_REACHED", -1);
		pe.putLong("PREF_SMSLIMIT_MONTH_TIMESTAMP", -1L);
		pe.putInt("PREF_SMSLIMIT_WEEK_REACHED", -1);
		pe.putLong("PREF_SMSLIMIT_WEEK_TIMESTAMP", -1L);
		pe.putInt("PREF_SMSLIMIT_DAY_REACHED", -1);
		pe.putLong("PREF_SMSLIMIT_DAY_TIMESTAMP", -1L);
		pe.putInt("PREF_SMSLIMIT_CUSTOM_REACHED", -1);
		pe.putLong("PREF_SMSLIMIT_CUSTOM_TIMESTAMP", -1L);

		pe.commit();

		PrefStore.getInt2("PREF_SMSLIMIT_MONTH_REACHED", 0);
		// A fresh monitor counts from now and from the emptied table, with the cleared limit state.
		if (engine != null) {
			engine.connectionMonitor = new SmsLimitMonitor();
		}
	}

	public final void resetSpeedTestHistory() {
		monitor.clearSpeedtests();
	}

	public final SpeedTestResult2[] getSpeedTestResults() {
		return monitor.loadSpeedtests();
	}

	public final NetworkSample[] getCellInfos() {
		// Reads the table that resetSms clears; getCellHistory below reads the one resetVoice
		// clears.
		return monitor.loadCdrSecondaryStatistics();
	}

	public final NetworkSample[] getCellHistory() {
		return monitor.loadCdrMainStatistics();
	}

	public final ServiceState getServiceState() {
		ServiceState rc;

		if (engine != null) {
			rc = engine.getServiceState();
		} else {
			// Without an engine an empty ServiceState is returned.
			rc = new ServiceState();
		}

		return rc;
	}

	public final LocationTracker getWifiData() {
		LocationTracker rc = null;

		if (engine != null) {
			rc = engine.netRecorder;
		} else {
			// Without an engine the shared Wifi receiver is registered again and a fresh tracker
			// is built on every call; registerWifiReceiver removes the earlier registration first.
			Wifi wm = Wifi.getInstance();
			registerWifiReceiver(wm);

			rc = new LocationTracker(wm);
		}

		return rc;
	}

	public final StringBuilder getTrace() {
		StringBuilder rc = null;
		if (engine != null) {
			// Null without an engine.
			rc = engine.wifi.buildScanRecord();
		}

		return rc;
	}

	public final CellTrafficTracker getStatsHelper() {
		CellTrafficTracker rc = null;
		if (engine != null) {
			rc = engine.receiverTracker;
		}

		return rc;
	}

	public final CounterStore getCallData() {
		CounterStore rc = null;
		if (engine != null) {
			rc = engine.primaryProbe;
		} else {
			// Without an engine a new placeholder store is built on each call and not kept.
			rc = new CounterStore(true);
		}

		return rc;
	}

	public final CounterStore getSmsData() {
		CounterStore rc = null;
		if (engine != null) {
			rc = engine.secondaryProbe;
		} else {
			rc = new CounterStore(true);
		}

		return rc;
	}

	public final QosThresholds getFlags() {
		QosThresholds rc = null;
		if (engine != null) {
			rc = engine.probeConfig;
		} else {
			rc = new QosThresholds();
		}

		return rc;
	}

	public final boolean isEnabled() {
		boolean rc = false;
		SharedPreferences pref = getServicePrefs();
		// KEY_IS_STORED marks that setOptIn has written the new store at least once; from then on
		// the legacy store is never read.
		if (pref.getBoolean("KEY_IS_STORED", false)) {
			rc = pref.getBoolean(stateKey, false);
		} else {
			SharedPreferences old = context.getSharedPreferences(
					"com.myflow.monitor", Context.MODE_PRIVATE);
			// A legacy value is copied into the new store, so the next call takes the first
			// branch. When no legacy value exists the result is false and nothing is written.
			if (old.contains("20101220")) {
				rc = old.getBoolean("20101220", false);
				setOptIn(rc);
			}
		}

		return rc;
	}

	public final boolean isSdkCompatible() {
		// True on API 16 and later, and on older versions only while the engine reports an active
		// cell.
		return isConnected() || Build.VERSION.SDK_INT >= 16;
	}

	public final boolean hasTmPlus() {
		boolean rc = false;
		// The config flag short-circuits the package lookup.
		if (config.getBoolean("core.flag.tmplus", false)) {
			/* no need to check */
			rc = true;
		} else {
			try {
				// A missing package throws NameNotFoundException, which is swallowed and leaves
				// the result false.
				if (context.getPackageManager().getPackageInfo(
						"com.radioopt.tmplus", 0) != null) {
					rc = true;
				}

			} catch (Exception e) {
			}
		}

		return rc;
	}

	public final void resetAll() {
		// All steps share one try, so the first failure skips every remaining reset step; the
		// error is logged.
		try {
			resetAppTraces();
			resetSms();
			resetVoice();
			resetQoS();
			resetConnections();
			monitor.clearSpeedtests();
			instance.monitor.resetData();
		} catch (Exception e) {
			logError(e);
		}

	}

	public final void resetIfEnabled() {
		// Each step is on unless its core.reset key is false; without a config everything is reset
		// through resetAll.
		if (instance.config != null) {
			try {
				if (instance.config.getBoolean("core.reset.apptraces", true)) {
					resetAppTraces();
				}

				if (instance.config.getBoolean("core.reset.smsdata", true)) {
					resetSms();
				}

				if (instance.config.getBoolean("core.reset.voicedata", true)) {
					resetVoice();
				}

				if (instance.config.getBoolean("core.reset.qostrace", true)) {
					resetQoS();
				}

				if (instance.config.getBoolean("core.reset.connectionsetup",
						true)) {
					resetConnections();
				}

				if (instance.config.getBoolean("core.reset.speedtesthistory",
						true)) {
					monitor.clearSpeedtests();
				}

				if (instance.config.getBoolean("core.reset.scheduledtasks", true)
						&& trafficCounter != null) {
					trafficCounter.clearTasks();
					// Resetting the stored id to 0 lets requestUpdate accept any positive task
					// definition id afterwards.
					PrefStore.setTaskDefId(0);
				}

				if (instance.config.getBoolean("core.reset.feedbacktickets", true)
						&& engine != null
						&& engine.eventSummary != null) {
					engine.eventSummary.clear();
				}

				if (instance.config.getBoolean("core.reset.signalstrength", true)
						&& engine != null
						&& engine.signalTracker != null) {
					// The shared signal store is cleared only while the engine has a signal
					// tracker.
					if (SignalStrengthCollector.getStore() != null) {
						SignalStrengthCollector.getStore().clearBuffers();
					}
				}
				
				if (instance.config.getBoolean("core.reset.facetime", true)
						&& engine != null
						&& engine.networkTracker != null) {
					engine.networkTracker.reset();
				}
			} catch (Exception e) {
				logError(e);
			}
		} else {
			resetAll();
		}
	}

	public final void requestUpdate(long configId) {
		// Only newer ids are forwarded: with a stored id of 5, a request for 7 sends message 29
		// and a request for 5 does nothing. Without an engine the request is dropped.
		if (PrefStore.getTaskDefId() < configId) {
			if (engine != null) {
				engine.handler.obtainMessage(29, Long.valueOf(configId))
						.sendToTarget();
			}
		}
	}

	public final void notifyListeners(long traffic, int servicetype) {
		// Callbacks run on the caller's thread while lock is held, so addDataListener from another
		// thread waits until every listener has been notified.
		synchronized (lock) {
			ArrayList l = listeners;
			Iterator iterator = l.iterator();
			while (iterator.hasNext()) {
				DataListener gel = (DataListener) iterator.next();
				gel.onData(traffic, servicetype);
			}
		}
	}

	final void checkAlarm(long stamp1, long stamp2) {
		// Reschedule the alarm when both stamps are older than 12 hours
		final long now = SystemClock.elapsedRealtime();
		// Both stamps must be more than 43,200,000 ms, which is 12 hours, from now in either
		// direction: with now at 50,000,000, a stamp of 5,000,000 qualifies and one of 10,000,000
		// does not.
		if (Math.abs(now - stamp2) > 43200000
				&& Math.abs(now - stamp1) > 43200000) {
			this.scheduleAlarm();
		}
	}

	public final void addSource(StatusSource status) {
		// A null description drops the source entirely, details included.
		String key = status.getLabel();
		String value = status.getDescription();
		ReportBuilder data = status.getDetails();

		if (value != null) {
			synchronized (sourceKeys) {
				int size = sourceKeys.length;
				String[] tmp;
				for (String sourceKey : sourceKeys) {
					// A duplicate label returns early, so the first registration's description and
					// details are kept.
					if (sourceKey != null && sourceKey.equals(key)) {
						return;
					}
				}

				// Both arrays grow by one, with the new label and description at the same last
				// index.
				tmp = sourceKeys;
				sourceKeys = new String[size + 1];
				System.arraycopy(tmp, 0, sourceKeys, 0, size);
				sourceKeys[size] = key;

				tmp = sourceValues;
				sourceValues = new String[size + 1];
				System.arraycopy(tmp, 0, sourceValues, 0, size);
				sourceValues[size] = value;

				if (data != null) {
					// Details are stored only when present; appendMetadata then appends their
					// report to that label's block.
					sourceData.put(key, data);
				}
			}
		}
	}

	final void attachEngine(NetworkMonitor engine) {
		this.engine = engine;
		try {
			TelephonyManager manager = getTelephonyManager();
			// The registrations share one try, so a failure, for example a null TelephonyManager,
			// skips the remaining registrations; the alarm and the delayed message still run.
			// Errors are logged.
			manager.listen(this.engine,
					/* Listen for changes in SignalStrength */
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
					/* Listen for changes in DataConnectionState and DataActivity */
					| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
					| PhoneStateListener.LISTEN_DATA_ACTIVITY
					/* Listen for changes in CallState */
					| PhoneStateListener.LISTEN_CALL_STATE
					/* Listen for changes in ServiceState */
					| PhoneStateListener.LISTEN_SERVICE_STATE
					/* Listen for changes in Cell-Location */
					| PhoneStateListener.LISTEN_CELL_LOCATION);

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// The passive provider delivers fixes requested by other apps, at most about once per
			// 60,000 ms, with no minimum distance.
			locationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER, 1000 * 60, 0.0f,
					this.engine);
		} catch (Exception e) {
			logError(e);
		}

		// Runs even when a registration failed, replacing any earlier tick with one aligned to the
		// next three-hour boundary.
		scheduleAlarm();
		// Message 12 reaches the engine three seconds after attachment.
		this.engine.handler.sendEmptyMessageDelayed(12, 3000L);

		if (this.listener != null) {
			this.listener.onStarted();
		}
	}

	public final void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public final void addDataListener(DataListener listener) {
		synchronized (lock) {
			// Duplicates are ignored, so a listener is notified once per event.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public final void postEvent(MonitorEvent evt) {
		// Events are dropped before initializeState creates the event engine.
		if (eventEngine != null) {
			eventEngine.sendEvent(evt);
		}
	}

	public final void addSpeedTest(SpeedTestResult2 entry) {
		monitor.insertSpeedtest(entry);
	}

	public final void removeSpeedTest(SpeedTestResult2 entry) {
		monitor.deleteSpeedtest(entry);
	}

	public final void storeData(String data) {
		// flushStore stops the updates started here.
		statsStore.requestUpdates(data);
	}

	public final void storeValue(String key, String value) {
		if (engine != null) {
			if (key != null && value != null) {
				/* Entry layout: key ';' value */
				byte[] keyBytes = key.getBytes();
				byte[] valueBytes = value.getBytes();
				// Example: key "ab" and value "xyz" give the six bytes a, b, ';', x, y, z;
				// getBytes uses the platform default charset.
				byte[] entry = new byte[keyBytes.length + valueBytes.length + 1];
				System.arraycopy(keyBytes, 0, entry, 0, keyBytes.length);
				int separator = keyBytes.length;
				entry[separator] = 59;
				System.arraycopy(valueBytes, 0, entry, separator + 1,
						valueBytes.length);
				try {
					// NO_WRAP keeps the Base64 text free of line breaks, which matters because the
					// metadata file separates entries with '\n'.
					byte[] encoded = Base64.encode(
							PayloadBuilder.encryptAes(entry, false),
							Base64.NO_WRAP);
					// Without an engine, or with a null key or value, nothing is stored.
					engine.handler.obtainMessage(23, encoded).sendToTarget();
				} catch (Exception e) {
					logError(e);
				}
			}
		}
	}

	public final void setServers(JSONObject config) {
		// Reads the speedtest_server_url entry of the given JSON, passing the configured speed
		// test URLs as the alternative, and replaces the whole server list.
		this.servers = CodecUtils.parseRecords(CodecUtils.optStringArray(config,
				"speedtest_server_url", this.config
						.getSpeedTestConfig().getUrls()));
	}

	public final void setOptIn(boolean enabled) {
		PrefsEditor editor = new PrefsEditor(getServicePrefs());
		// Writes the marker and the state in one commit so isEnabled never sees one without the
		// other.
		editor.putBoolean("KEY_IS_STORED", true);
		editor.putBoolean(stateKey, enabled);
		editor.commit();
	}

	public final boolean requestPackageSize() {
		boolean success = true;
		try {
			// Without the permission no request is made and false is returned.
			if (NetworkUtils.hasPermission("android.permission.GET_PACKAGE_SIZE")) {
				PackageManager pm = instance.context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(instance.packageName,
						PackageManager.GET_PERMISSIONS);

				/*
				 * getPackageSizeInfo is a hidden API, so it is invoked via
				 * reflection.
				 */
				Method method = pm.getClass().getMethod("getPackageSizeInfo",
						String.class, IPackageStatsObserver.class);
				// The sizes are delivered through the observer's callback, so true only means that
				// the request was issued.
				PackageStatsObserver dataObserver = new PackageStatsObserver(
						this);
				method.invoke(pm, packageInfo.packageName, dataObserver);
			} else {
				success = false;
			}
		} catch (Exception e) {
			// Reflection failures and a missing package info are logged and reported as false.
			success = false;
			logError(e);
		}
		return success;
	}

	public final long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public final long getLastSendTime() {
		return lastSendTime;
	}

	public final long getLastScanTime() {
		return lastScanTime;
	}

	public final long getLastCellTimestamp() {
		long lastSampleTimestamp = -1;

		if (engine != null) {
			// The last element of the loaded traces is taken as the latest; -1 is returned without
			// an engine, for no samples or for a null last sample.
			NetworkSample[] samples = NetworkMonitor.loadTraces();

			if (samples != null && samples.length > 0) {
				NetworkSample sample = samples[samples.length - 1];
				if (sample != null) {
					lastSampleTimestamp = sample.timestamp;
				}
			}
		}

		return lastSampleTimestamp;
	}

	public final int getLastCellStatus() {
		int status = -1;

		if (engine != null) {
			NetworkSample[] samples = NetworkMonitor.loadTraces();

			if (samples != null && samples.length > 0) {
				NetworkSample sample = samples[samples.length - 1];
				if (sample != null) {
					// The value returned is the cellId of the last sample, with -1 under the same
					// conditions as getLastCellTimestamp.
					status = sample.cellId;
				}
			}
		}

		return status;
	}

	public final boolean isConnected() {
		boolean connected = false;
		if (engine != null) {
			connected = engine.isCellActive();
		}
		return connected;
	}

	public final Double getSignalStrength() {
		Double result = null;
		if (engine != null) {
			// Null without an engine; otherwise the value comes from the shared signal store, not
			// from the engine.
			result = SignalStrengthCollector.getStore().getStrength();
		}

		return result;
	}

	public final TaskManager getTrafficData() {
		return trafficCounter;
	}

	public final RecordStore getSpeedTestHelper() {
		return speedTestHelper;
	}

	public final void onConfigUpdate(long configId) {
		// Handle the action
		boolean isHeartbeat = HeartBeatMonitor.isKnownAction(configId);
		boolean isSpeedTest = (configId == 1992022801L || configId == 1992022802L);

		if (isHeartbeat) {
			HeartBeatMonitor.handleCommand(instance.context, configId);
		} else if (isSpeedTest && speedTestHelper != null) {
			// A speed test id with no helper falls through to the configuration branch.
			speedTestHelper.onCommand(configId);
		} else if (instance.config.getLong("core.config.id") != configId
				&& this.engine != null) {
			engine.handler.obtainMessage(25, Long
					.valueOf(configId)).sendToTarget();
		}
	}

	final void detachEngine(NetworkMonitor engine) {
		/* Stop listening for all telephony events */
		TelephonyManager manager = getTelephonyManager();
		if (manager != null) {
			// LISTEN_NONE removes every telephony registration made by attachEngine.
			manager.listen(engine, PhoneStateListener.LISTEN_NONE);
		}

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(engine);
		}

		// The repeating alarm is left in place; only the engine reference, listeners and pending
		// events are affected.
		this.engine = null;
		if (this.listener != null) {
			this.listener.onStopped();
		}

		if (eventEngine != null) {
			eventEngine.cancelPendingEvents();
		}
	}

	public final void reportEvent(String description) {
		if (engine != null) {
			engine.buildAndSend(true, 7, description);
		}
	}

	/**
	 * The data must not contain '\n', because appendMetadata splits the file into entries at each
	 * newline.
	 */
	final void writeMetadata(byte[] data) {
		try {
			// Entries accumulate as newline-terminated lines until readMetadata consumes and
			// deletes the file.
			FileOutputStream fos = context
					.openFileOutput("ro_metadata.dat", Context.MODE_APPEND);
			fos.write(data);
			fos.write('\n');
			fos.flush();
			fos.close();
		} catch (Exception e) {
			logError(e);
		}
	}

	public final void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public final void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public final void setLastScanTime(long lastScanTime) {
		this.lastScanTime = lastScanTime;
	}

	public final void sendCallUpdate() {
		if (this.config != null) {
			Class[] widgetClasses = this.config.getCallWidgetClasses();
			if (widgetClasses != null && widgetClasses.length > 0) {
				// While roaming, aggregation 9 is always used; otherwise the stored choice 0 to 3
				// is used and any other value falls back to 9.
				boolean rc = isRoaming();

				int[] values = null;
				if (rc) {
					values = TrafficStatsUtil.getVoiceStats(9, rc);
				} else {
					int selection = PrefStore.getVoiceAggregationNew();

					switch (selection) {
					case 0:
					case 1:
					case 2:
					case 3:
						values = TrafficStatsUtil.getVoiceStats(
								selection, rc);
						break;
					default:
						values = TrafficStatsUtil.getVoiceStats(9, rc);
					}
				}

				// At least five values are needed. Example: [2, 95, x, 3, 120] sends call_cnt_out
				// "(2)", call_cnt_in "(3)", and durations formatted from 120 seconds in and 95
				// out.
				if (values != null && values.length > 4) {
					String durationIn = CodecUtils
							.formatDuration(values[4]);
					String durationOut = CodecUtils
							.formatDuration(values[1]);
					String countIn = '(' + String.valueOf(values[3]) + ')';
					String countOut = '(' + String.valueOf(values[0]) + ')';

					// One explicit broadcast per configured widget class, each with the same
					// extras.
					for (Class widget : widgetClasses) {
						Intent intent = new Intent(context, widget);
						intent.setAction("com.tm.intent.call.update");
						intent.putExtra("roaming", rc);
						intent.putExtra("call_dur_in", durationIn);
						intent.putExtra("call_dur_out", durationOut);
						intent.putExtra("call_cnt_in", countIn);
						intent.putExtra("call_cnt_out", countOut);
						context.sendBroadcast(intent);
					}
				} else {
					logError(new Exception(
							"TMCoreMediator.onCallChanged() could not initialize calls."));					
				}
			}
		}
	}

	public final void sendSmsUpdate() {
		if (this.config != null) {
			Class[] widgetClasses = this.config.getSmsWidgetClasses();
			if (widgetClasses != null && widgetClasses.length > 0) {
				// Aggregation is chosen as in sendCallUpdate: 9 while roaming, otherwise the
				// stored 0 to 3 with 9 as the fallback.
				boolean rc = isRoaming();

				int[] values = null;
				if (rc) {
					values = TrafficStatsUtil.getSmsStats(9, rc);
				} else {
					int selection = PrefStore.getSmsAggregationNew();

					switch (selection) {
					case 0:
					case 1:
					case 2:
					case 3:
						values = TrafficStatsUtil.getSmsStats(selection, rc);
						break;
					default:
						values = TrafficStatsUtil.getSmsStats(9, rc);
					}
				}

				// At least two values are needed: index 1 is sent as sms_count_in and index 0 as
				// sms_count_out.
				if (values != null && values.length > 1) {

					for (Class widget : widgetClasses) {
						Intent intent = new Intent(context, widget);
						intent.setAction("com.tm.intent.sms.update");
						intent.putExtra("roaming", rc);
						intent.putExtra("sms_count_in", values[1]);
						intent.putExtra("sms_count_out", values[0]);
						context.sendBroadcast(intent);
					}
				} else {
					logError(new Exception(
							"TMCoreMediator.onSMSChanged() could not initialize SMS stats."));					
				}
			}
		}
	}

	public final void sendMonitorUpdate() {
		Class[] clazzes = this.config.getTrafficWidgetClasses();
		for (Class clazz : clazzes) {
			Intent intent = new Intent(this.context, clazz);
			intent.setAction("com.tm.intent.MonitorUpdate");

			// Totals are recomputed for each widget class; a null result stops the loop, so this
			// and the remaining widgets get no update.
			int selection = PrefStore.getTrafficAggregationNew();
			TrafficTotals totals;

			boolean rc = isRoaming();
			intent.putExtra("roaming", rc);

			if (rc) {
				totals = TrafficStatsUtil.getTrafficDelta(9, rc);
			} else {
				totals = TrafficStatsUtil.getTrafficDelta(
						selection, rc);
			}

			if (totals == null) {
				break;
			}

			RegionConfig.getInstance();
			// The W extras are built from the rxPackets and txPackets fields and the M extras from
			// rxBytes and txBytes, each passed through a RegionConfig static method before
			// formatting.
			long sum = RegionConfig.passLong(totals.rxPackets
					+ totals.txPackets);
			intent.putExtra("RxTxW", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));
			RegionConfig.getInstance();
			sum = RegionConfig.echoLong(totals.rxPackets);
			intent.putExtra("RxW", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));
			RegionConfig.getInstance();
			sum = RegionConfig.keepLong(totals.txPackets);
			intent.putExtra("TxW", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));

			RegionConfig.getInstance();
			sum = RegionConfig.mirrorLong(totals.rxBytes + totals.txBytes);
			intent.putExtra("RxTxM", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));
			RegionConfig.getInstance();
			sum = RegionConfig.returnLong(totals.rxBytes);
			intent.putExtra("RxM", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));
			RegionConfig.getInstance();
			sum = RegionConfig.reflectLong(totals.txBytes);
			intent.putExtra("TxM", CodecUtils.formatBytes(sum,
					FormatStyle.PLAIN));
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * Runs one monitoring cycle of the engine and schedules the next one after the delay.
	 */
	final void runMonitoringCycle(long delayMillis) {
		if (engine != null) {
			// Without an engine nothing runs and no further cycle is posted.
			engine.runCycle();
			engine.handler.postDelayed(new TimedCoreTask(this, delayMillis), delayMillis);
		}
	}

	/**
	 * Lets the engine save its trackers and schedules the next save after the delay.
	 */
	final void runBufferCheckCycle(long delayMillis) {
		if (engine != null) {
			// Without an engine nothing is saved and no further check is posted.
			engine.runSave();
			engine.handler.postDelayed(new TimedCoreTaskAlt(this, delayMillis), delayMillis);
		}
	}

	public final void flushStore() {
		this.statsStore.stopUpdates();
	}

	public final void initializeState() {
		this.dumpWriter = new ExceptionRecorder();
		this.monitor = new StatsDao();
		this.preferences = PrefStore.getPerformanceStats();
		// connectedTime marks when this state was set up.
		this.preferences.connectedTime = System.currentTimeMillis();

		this.sourceKeys = new String[0];
		this.sourceValues = new String[0];
		this.sourceData = new HashMap();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			this.versionName = packageInfo.versionName;
			this.versionCode = packageInfo.versionCode;

			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			if (applicationInfo != null) {
				this.appLabel = (String) context.getPackageManager()
						.getApplicationLabel(applicationInfo);
			}

			this.packageName = packageInfo.packageName;
		} catch (Exception e) {
			// Any failure reading the package falls back to "unknown" names and version code 0.
			versionName = "unknown";
			versionCode = 0;
			this.appLabel = "unknown";
			this.packageName = "unknown";
		}

		if (this.versionName == null) {
			this.versionName = "unknown";
		}

		if (this.appLabel == null) {
			this.appLabel = "unknown";
		}

		if (this.packageName == null) {
			this.packageName = "unknown";
		}

		// A stored value of 0 sends checkVersionChange down its first-time path.
		this.storedVersionCode = PrefStore.getLastVersionCode();

		PrefStore.initDefaults();
		// Example: version 2.3 with code 42 gives "2.3-42.dump".
		this.dumpFileName = this.versionName + "-" + this.versionCode + ".dump";
		loadServers();
		// Runs after packageName is set, because the lookup inside uses it.
		requestPackageSize();
		this.eventEngine = new TMEventEngine();

		this.speedTestHelper = new RecordStore();
		this.speedTestHelper.load();
	}

	public final ServerConfig selectServer() {
		ServerConfig spe = null;
		try {
			if (this.servers != null && this.servers.length > 0) {
				// The country code is the first three digits of the network operator, or of the
				// SIM operator when that is shorter than three characters; "26201" gives 262, and
				// 0 remains when neither is usable.
				int mcc = 0;

				try {
					TelephonyManager manager = getTelephonyManager();
					if (manager != null) {
						String operator = manager.getNetworkOperator();
						if (operator == null || operator.length() < 3) {
							operator = manager.getSimOperator();
						}

						if (operator != null && operator.length() >= 3) {
							mcc = Integer.parseInt(operator.substring(0, 3));
						}
					}
				} catch (Exception e) {
					logError(e);
				}

				for (int i = 0; i < this.servers.length; i++) {
					ServerConfig tmp_spe = this.servers[i];

					// An entry with seconds and millis both 0 is taken as a default while no pick
					// with a URL template exists yet.
					if (tmp_spe.seconds == 0 && tmp_spe.millis == 0
							&& (spe == null || spe.urlTemplate == null
									|| spe.urlTemplate.length() <= 0)) {
						spe = tmp_spe;
					}

					// seconds and millis act as the lower and upper bound of the country code. A
					// match with a non-empty template ends the search; with an empty one the loop
					// continues. With country code 0 a default entry also matches its 0 to 0 range
					// and ends the search.
					if (mcc >= tmp_spe.seconds && tmp_spe.millis >= mcc) {
						spe = tmp_spe;
						if (tmp_spe != null && tmp_spe.urlTemplate != null
								&& tmp_spe.urlTemplate.length() > 0) {
							break;
						}
					}
				}

				if (spe == null || spe.urlTemplate == null
						|| spe.urlTemplate.length() <= 0) {
					// With no usable pick the last configured server is used; an empty list
					// returns null, and any exception is logged and also returns null.
					spe = this.servers[this.servers.length - 1];
				}
			}
		} catch (Exception e) {
			logError(e);
			spe = null;
		}

		return spe;
	}

	public final void startService() {
		// In heartbeat state the service is not started and the widget broadcast and counters are
		// skipped.
		if (PrefStore.isHeartBeatState()) {
			HeartBeatMonitor.getInstance(this.context).switchToHeartBeat();
		} else {
			Intent intent = new Intent(this.context, TMService.class);
			intent.putExtra("com.tm.widget.idIntent", "RO.StartService");
			this.context.startService(intent);

			// Widgets are told the service state changed right after the start request, before the
			// service has necessarily started.
			Intent update = new Intent("com.tm.widget.SrvUpdate");
			this.context.sendBroadcast(update);
			this.preferences.idleTime = System.currentTimeMillis();
			this.preferences.smsCount++;
		}
	}
}
