/*
 * Wraps one private SharedPreferences file in typed static getters and setters for usage limits,
 * widgets, speed tests, counters and identifiers. CoreMediator's config names the file, and
 * getPreferences opens it lazily. Reads go through getInt2, getLong2, getString2 and getBoolean2,
 * which return the caller's default when a key is missing. Single writes go through the private
 * put helpers, each building a PrefsEditor and committing one value; methods that change several
 * keys collect their puts on one PrefsEditor before a single commit. initDefaults fills in missing
 * limit and speed-test keys and migrates old entries, so some fallback defaults here only apply
 * before it has run. Some methods also mix stored values with live state: getSimInfo compares
 * stored SIM data with a TelephonyManager, getPerformanceStats compares a stored elapsed-realtime
 * value with the current one, and getRandomId1 to 3 create and persist identifiers on first use.
 */
package com.tm.prefs.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.PhoneStats;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Every member is static, so all callers share the cached preferences handle and the three lazily
 * built key lists.
 */
public final class PrefStore {

	/**
	 * Filled by getSmsLimitKeys on its first call and then returned as the same list object, so a
	 * caller that modifies it changes what every later caller sees.
	 */
	private static List smsLimitKeys;

	/**
	 * Filled on first use by getTrafficLimitKeys and shared in the same way as the SMS list.
	 */
	private static List trafficLimitKeys;

	/**
	 * Filled on first use by getVoiceLimitKeys and shared in the same way as the SMS list.
	 */
	private static List voiceLimitKeys;

	/**
	 * Null until the first getPreferences call, then the cached handle that every read and write
	 * in this class goes through.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Writes a default only for a key that is absent, so a value already stored is never
	 * overwritten and a second call adds nothing. After the first commit it deletes three listener
	 * keys and turns an int KEY_SPEEDTEST_REFERENCEPAGE into a string, committing that second
	 * batch only when there was something to do.
	 */
	public static void initDefaults() {

		// Becomes true when the cleanup batch after the first commit holds a removal or the
		// migrated string, and it decides whether a second commit happens.
		boolean isFound = false;

		SharedPreferences prefs = getPreferences();
		// One editor gathers all default puts so they are written together by the first commit.
		PrefsEditor editor = new PrefsEditor();

		// Holds the old speed-test index converted to text, and stays null when there is nothing
		// to migrate.
		String limitUnit = null;

		// Each limit defaults to 0, and only the month limit starts enabled. The day, week and
		// custom limits start disabled, and the voice and SMS blocks below repeat this pattern.
		if (!prefs.contains("PREF_TRAFFICLIMIT_MONTH")) {
			editor.putLong("PREF_TRAFFICLIMIT_MONTH", 0L);
		}

		// getMonthStartTime reads this key as the day of the month on which a period begins, so
		// the default 1 starts periods on the first.
		if (!prefs.contains("PREF_STARTDAY_MONTH")) {
			editor.putInt("PREF_STARTDAY_MONTH", 1);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_MONTH_ENABLED")) {
			editor.putBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", true);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_DAY")) {
			editor.putLong("PREF_TRAFFICLIMIT_DAY", 0L);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_DAY_ENABLED")) {
			editor.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", false);
		}

		if (!prefs.contains("PREF_STARTDAY_WEEK")) {
			editor.putInt("PREF_STARTDAY_WEEK", 0);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_WEEK")) {
			editor.putLong("PREF_TRAFFICLIMIT_WEEK", 0L);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_WEEK_ENABLED")) {
			editor.putBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", false);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_CUSTOM")) {
			editor.putLong("PREF_TRAFFICLIMIT_CUSTOM", 0L);
		}

		if (!prefs.contains("PREF_STARTDAY_CUSTOM")) {
			editor.putInt("PREF_STARTDAY_CUSTOM", 1);
		}

		// The custom period defaults to start day 1 and 30 days. getNumberDayCustom falls back to
		// 1 only when this default has never been written.
		if (!prefs.contains("PREF_NUMBERDAY_CUSTOM")) {
			editor.putInt("PREF_NUMBERDAY_CUSTOM", 30);
		}

		if (!prefs.contains("PREF_TRAFFICLIMIT_CUSTOM_ENABLED")) {
			editor.putBoolean("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", false);
		}

		if (!prefs.contains("PREF_TRAFFIC_SORT")) {
			editor.putString("PREF_TRAFFIC_SORT", "1");
		}

		if (!prefs.contains("PREFKEY_TRAFFIC_AGGREGATION_NEW")) {
			editor.putInt("PREFKEY_TRAFFIC_AGGREGATION_NEW", 0);
		}

		// The voice defaults mirror the traffic block key for key, with a _VOICE suffix on the
		// start-day and day-count keys.
		if (!prefs.contains("PREF_VOICELIMIT_MONTH")) {
			editor.putLong("PREF_VOICELIMIT_MONTH", 0L);
		}

		if (!prefs.contains("PREF_STARTDAY_MONTH_VOICE")) {
			editor.putInt("PREF_STARTDAY_MONTH_VOICE", 1);
		}

		if (!prefs.contains("PREF_VOICELIMIT_MONTH_ENABLED")) {
			editor.putBoolean("PREF_VOICELIMIT_MONTH_ENABLED", true);
		}

		if (!prefs.contains("PREF_VOICELIMIT_DAY")) {
			editor.putLong("PREF_VOICELIMIT_DAY", 0L);
		}

		if (!prefs.contains("PREF_VOICELIMIT_DAY_ENABLED")) {
			editor.putBoolean("PREF_VOICELIMIT_DAY_ENABLED", false);
		}

		if (!prefs.contains("PREF_STARTDAY_WEEK_VOICE")) {
			editor.putInt("PREF_STARTDAY_WEEK_VOICE", 0);
		}

		if (!prefs.contains("PREF_VOICELIMIT_WEEK")) {
			editor.putLong("PREF_VOICELIMIT_WEEK", 0L);
		}

		if (!prefs.contains("PREF_VOICELIMIT_WEEK_ENABLED")) {
			editor.putBoolean("PREF_VOICELIMIT_WEEK_ENABLED", false);
		}

		if (!prefs.contains("PREF_VOICELIMIT_CUSTOM")) {
			editor.putLong("PREF_VOICELIMIT_CUSTOM", 0L);
		}

		if (!prefs.contains("PREF_STARTDAY_CUSTOM_VOICE")) {
			editor.putInt("PREF_STARTDAY_CUSTOM_VOICE", 1);
		}

		if (!prefs.contains("PREF_NUMBERDAY_CUSTOM_VOICE")) {
			editor.putInt("PREF_NUMBERDAY_CUSTOM_VOICE", 30);
		}

		if (!prefs.contains("PREF_VOICELIMIT_CUSTOM_ENABLED")) {
			editor.putBoolean("PREF_VOICELIMIT_CUSTOM_ENABLED", false);
		}

		if (!prefs.contains("PREFKEY_VOICE_AGGREGATION_NEW")) {
			editor.putInt("PREFKEY_VOICE_AGGREGATION_NEW", 0);
		}

		// The SMS defaults mirror the traffic block key for key, with a _SMS suffix on the
		// start-day and day-count keys.
		if (!prefs.contains("PREF_SMSLIMIT_MONTH")) {
			editor.putLong("PREF_SMSLIMIT_MONTH", 0L);
		}

		if (!prefs.contains("PREF_STARTDAY_MONTH_SMS")) {
			editor.putInt("PREF_STARTDAY_MONTH_SMS", 1);
		}

		if (!prefs.contains("PREF_SMSLIMIT_MONTH_ENABLED")) {
			editor.putBoolean("PREF_SMSLIMIT_MONTH_ENABLED", true);
		}

		if (!prefs.contains("PREF_SMSLIMIT_DAY")) {
			editor.putLong("PREF_SMSLIMIT_DAY", 0L);
		}

		if (!prefs.contains("PREF_SMSLIMIT_DAY_ENABLED")) {
			editor.putBoolean("PREF_SMSLIMIT_DAY_ENABLED", false);
		}

		if (!prefs.contains("PREF_STARTDAY_WEEK_SMS")) {
			editor.putInt("PREF_STARTDAY_WEEK_SMS", 0);
		}

		if (!prefs.contains("PREF_SMSLIMIT_WEEK")) {
			editor.putLong("PREF_SMSLIMIT_WEEK", 0L);
		}

		if (!prefs.contains("PREF_SMSLIMIT_WEEK_ENABLED")) {
			editor.putBoolean("PREF_SMSLIMIT_WEEK_ENABLED", false);
		}

		if (!prefs.contains("PREF_SMSLIMIT_CUSTOM")) {
			editor.putLong("PREF_SMSLIMIT_CUSTOM", 0L);
		}

		if (!prefs.contains("PREF_STARTDAY_CUSTOM_SMS")) {
			editor.putInt("PREF_STARTDAY_CUSTOM_SMS", 1);
		}

		if (!prefs.contains("PREF_NUMBERDAY_CUSTOM_SMS")) {
			editor.putInt("PREF_NUMBERDAY_CUSTOM_SMS", 30);
		}

		if (!prefs.contains("PREF_SMSLIMIT_CUSTOM_ENABLED")) {
			editor.putBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
		}

		if (!prefs.contains("PREFKEY_SMS_AGGREGATION_NEW")) {
			editor.putInt("PREFKEY_SMS_AGGREGATION_NEW", 0);
		}

		// Defaults to true, the same fallback isWarnCellular uses, so readers see true whether or
		// not this block has run.
		if (!prefs.contains("PREF_WARN_CELLULAR")) {
			editor.putBoolean("PREF_WARN_CELLULAR", true);
		}

		// Defaults to true, matching the fallback in isConnectTest.
		if (!prefs.contains("KEY_CONNECT_TEST")) {
			editor.putBoolean("KEY_CONNECT_TEST", true);
		}

		// A missing key gets the string "0". An existing key is taken to be an old int value and
		// is read with getInt in the else branch.
		if (!prefs.contains("KEY_SPEEDTEST_REFERENCEPAGE")) {
			editor.putString("KEY_SPEEDTEST_REFERENCEPAGE", "0");
		} else {
			try {
				// If the stored value is already a string, getInt throws ClassCastException and
				// the empty catch swallows it. limitUnit then stays null, so a value migrated on
				// an earlier call is left as it is.
				int speedTestIndex = prefs.getInt(
						"KEY_SPEEDTEST_REFERENCEPAGE", 0);

				// The removal is queued on the shared editor and written by the first commit. The
				// string replacement is added only after that commit, in the cleanup batch.
				editor.remove("KEY_SPEEDTEST_REFERENCEPAGE");

				// an old int value is migrated to a string value below
				limitUnit = String.valueOf(speedTestIndex);
			} catch (Exception ee) {

			}
		}

		if (!prefs.contains("KEY_SPEEDTEST_CUSTOMPAGE")) {
			editor.putString("KEY_SPEEDTEST_CUSTOMPAGE",
					"http://www.google.de");
		}

		// First commit writes every default gathered above. The same editor is then reused for the
		// cleanup batch.
		editor.commit();

		// These three listener keys are deleted when present, and each deletion also asks for the
		// second commit.
		if (prefs.contains("KEY_TRACE_LISTENERS")) {
			editor.remove("KEY_TRACE_LISTENERS");
			isFound = true;
		}

		if (prefs.contains("KEY_CALL_LISTENERS")) {
			editor.remove("KEY_CALL_LISTENERS");
			isFound = true;
		}

		if (prefs.contains("KEY_SMS_LISTENERS")) {
			editor.remove("KEY_SMS_LISTENERS");
			isFound = true;
		}

		if (limitUnit != null && limitUnit != null) {
			// Example: a stored int 2 was read above as "2" and is written back here as the string
			// "2", so later string reads of this key no longer hit a type mismatch.
			editor.putString("KEY_SPEEDTEST_REFERENCEPAGE", limitUnit);
			isFound = true;
		}

		// Skips the second write when there was nothing to remove or migrate.
		if (isFound) {
			editor.commit();
		}
	}

	/**
	 * Returns defValue when the key is missing. Like the other typed getters, it throws
	 * ClassCastException when the key holds a value of another type, as SharedPreferences does.
	 */
	public static int getInt2(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	/**
	 * Each private put helper opens its own PrefsEditor and commits a single value, so calling
	 * several of them in a row means one commit each. Methods that change several keys use one
	 * shared editor instead.
	 */
	private static void putInt(String key, int value) {
		PrefsEditor e = new PrefsEditor();
		e.putInt(key, value);
		e.commit();
	}

	private static void putLong(String key, long value) {
		PrefsEditor e = new PrefsEditor();
		e.putLong(key, value);
		e.commit();
	}

	/**
	 * Unlike the other put helpers this one is package-private, so other classes in this package
	 * can write strings through it.
	 */
	static void putString(String key, String value) {
		PrefsEditor e = new PrefsEditor();
		e.putString(key, value);
		e.commit();
	}

	private static void putBoolean(String key, boolean value) {
		PrefsEditor e = new PrefsEditor();
		e.putBoolean(key, value);
		e.commit();
	}

	public static long getLong2(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	/**
	 * A null default is allowed. getLastNrHash and getUnknownTetheringInterface pass null so that
	 * an unset key comes back as null rather than text.
	 */
	public static String getString2(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static boolean getBoolean2(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/**
	 * On the first call it opens the file named by CoreMediator.getConfig().getPreferencesName()
	 * in private mode and caches the handle. CoreMediator's context and config must therefore be
	 * ready before the first read or write here, and a later change of the configured name does
	 * not reopen the file.
	 */
	static SharedPreferences getPreferences() {
		if (prefs == null) {
			String name = CoreMediator.getConfig().getPreferencesName();
			prefs = CoreMediator.getContext().getSharedPreferences(name,
					Context.MODE_PRIVATE);
		}

		return prefs;
	}

	public static boolean isConnectTest() {
		return getBoolean2("KEY_CONNECT_TEST", true);
	}

	/**
	 * Only ever stores true; none of the methods shown writes false to this key.
	 */
	public static void setConnectTest() {
		putBoolean("KEY_CONNECT_TEST", true);
	}

	public static void setTmServiceOffTs(long ts) {
		putLong("KEY_TIMESTAMP_TM_SERVICE_OFF", ts);
	}

	/**
	 * Returns -1 when no timestamp has been stored, which keeps "never stored" apart from a real
	 * time value.
	 */
	public static long getTmServiceOffTs() {
		return getLong2("KEY_TIMESTAMP_TM_SERVICE_OFF", -1L);
	}

	public static void setTmUpdate(boolean tmUpdate) {
		putBoolean("KEY_TM_UPDATE", tmUpdate);
	}

	public static void setTmNew(final boolean tmNew) {
		putBoolean("KEY_TM_NEW", tmNew);
	}

	public static void setPriorWarningDataEnabled(boolean enabled) {
		putBoolean("KEY_PRIOR_WARNING_LIMIT_DATA_ENABLED", enabled);
	}

	public static void setPriorWarningVoiceEnabled(boolean enabled) {
		putBoolean("KEY_PRIOR_WARNING_LIMIT_VOICE_ENABLED", enabled);
	}

	public static void setPriorWarningSmsEnabled(boolean enabled) {
		putBoolean("KEY_PRIOR_WARNING_LIMIT_SMS_ENABLED", enabled);
	}

	/**
	 * Each of the three prior-warning flags reads true when its key is unset.
	 */
	public static boolean isPriorWarningDataEnabled() {
		return getBoolean2("KEY_PRIOR_WARNING_LIMIT_DATA_ENABLED", true);
	}

	public static boolean isPriorWarningVoiceEnabled() {
		return getBoolean2("KEY_PRIOR_WARNING_LIMIT_VOICE_ENABLED", true);
	}

	public static boolean isPriorWarningSmsEnabled() {
		return getBoolean2("KEY_PRIOR_WARNING_LIMIT_SMS_ENABLED", true);
	}

	/**
	 * Each prior-warning threshold reads 85 when its key is unset.
	 */
	public static int getPriorWarningLimitData() {
		return getInt2("KEY_PRIOR_WARNING_LIMIT_DATA", 85);
	}

	public static int getPriorWarningLimitVoice() {
		return getInt2("KEY_PRIOR_WARNING_LIMIT_VOICE", 85);
	}

	public static int getPriorWarningLimitSms() {
		return getInt2("KEY_PRIOR_WARNING_LIMIT_SMS", 85);
	}

	public static void setDurationLastCall(int duration) {
		putInt("PREFKEY_DURATION_LAST_CALL", duration);
	}

	public static int getDurationLastCall() {
		return getInt2("PREFKEY_DURATION_LAST_CALL", 0);
	}

	/**
	 * Stores 1, which getOptInOut reads back as TRUE.
	 */
	public static void setOptInOut() {
		putInt("KEY_OPT_INOUT", 1);
	}

	public static void setEngineeringMode(int flag) {
		putInt("KEY_ENABLE_ENGINEERING_MODE", flag);
	}

	/**
	 * The stored int is widened to long on return, and 0 is returned when unset;
	 * getFriendlyUserMode works the same way.
	 */
	public static long getEngineeringMode() {
		return getInt2("KEY_ENABLE_ENGINEERING_MODE", 0);
	}

	public static void setFriendlyUserMode(int v) {
		putInt("KEY_ENABLE_FRIENDLYUSER_MODE", v);
	}

	public static long getFriendlyUserMode() {
		return getInt2("KEY_ENABLE_FRIENDLYUSER_MODE", 0);
	}

	public static void setLocationHome(int nrLocs) {
		putInt("SET_LOCATION_HOME", nrLocs);
	}

	public static void setLocationWork(int nrLocs) {
		putInt("SET_LOCATION_WORK", nrLocs);
	}

	public static void setSpeedtestDay(int day) {
		putInt("KEY_SPEEDTEST_DAY", day);
	}

	public static int getSpeedtestDay() {
		return getInt2("KEY_SPEEDTEST_DAY", 0);
	}

	public static void setSpeedtestCountMobile(int count) {
		putInt("KEY_SPEEDTEST_COUNT_MOBILE", count);
	}

	public static int getSpeedtestCountMobile() {
		return getInt2("KEY_SPEEDTEST_COUNT_MOBILE", 0);
	}

	public static void setSpeedtestNumMobile(int numMobile) {
		putInt("KEY_SPEEDTEST_NUM_MOBILE", numMobile);
	}

	public static int getSpeedtestNumMobile() {
		return getInt2("KEY_SPEEDTEST_NUM_MOBILE", 0);
	}

	public static void setSpeedtestCountWifi(int speedtestCountWifi) {
		putInt("KEY_SPEEDTEST_COUNT_WIFI", speedtestCountWifi);
	}

	public static int getSpeedtestCountWifi() {
		return getInt2("KEY_SPEEDTEST_COUNT_WIFI", 0);
	}

	public static void setSpeedtestNumWifi(int numWifi) {
		putInt("KEY_SPEEDTEST_NUM_WIFI", numWifi);
	}

	public static int getSpeedtestNumWifi() {
		return getInt2("KEY_SPEEDTEST_NUM_WIFI", 0);
	}

	public static void setSpeedtestActivityUsage(int usage) {
		putInt("KEY_SPEEDTEST_ACTIVITY_USAGE", usage);
	}

	public static int getSpeedtestActivityUsage() {
		return getInt2("KEY_SPEEDTEST_ACTIVITY_USAGE", 0);
	}

	public static void setUsageActivityUsage(int usage) {
		putInt("KEY_USAGE_ACTIVITY_USAGE", usage);
	}

	public static int getUsageActivityUsage() {
		return getInt2("KEY_USAGE_ACTIVITY_USAGE", 0);
	}

	public static void setQualityActivityUsage(int usage) {
		putInt("KEY_QUALITY_ACTIVITY_USAGE", usage);
	}

	public static int getQualityActivityUsage() {
		return getInt2("KEY_QUALITY_ACTIVITY_USAGE", 0);
	}

	public static void setDeviceActivityUsage(int usage) {
		putInt("KEY_DEVICE_ACTIVITY_USAGE", usage);
	}

	public static int getDeviceActivityUsage() {
		return getInt2("KEY_DEVICE_ACTIVITY_USAGE", 0);
	}

	public static void setTaskActivityUsage(int usage) {
		putInt("KEY_TASK_ACTIVITY_USAGE", usage);
	}

	public static int getTaskActivityUsage() {
		return getInt2("KEY_TASK_ACTIVITY_USAGE", 0);
	}

	public static long getSpeedtestTs() {
		return getLong2("KEY_SPEEDTEST_TS", 0L);
	}

	public static void setSpeedtestTs(long speedtestTs) {
		putLong("KEY_SPEEDTEST_TS", speedtestTs);
	}

	public static long getAppFeedbackTs() {
		return getLong2("KEY_APP_FEEDBACK_TS", 0L);
	}

	public static void setAppFeedbackTs(long time) {
		putLong("KEY_APP_FEEDBACK_TS", time);
	}

	/**
	 * Writes the string key PREFKEY_TRAFFIC_AGGREGATION. That key is separate from the int key
	 * PREFKEY_TRAFFIC_AGGREGATION_NEW, which getTrafficAggregationNew reads.
	 */
	public static void setTrafficAggregation(String t) {
		putString("PREFKEY_TRAFFIC_AGGREGATION", t);
	}

	/**
	 * The fallback 0 matches the value initDefaults writes, and the voice and SMS getters below
	 * follow the same pattern.
	 */
	public static int getTrafficAggregationNew() {
		return getInt2("PREFKEY_TRAFFIC_AGGREGATION_NEW", 0);
	}

	public static void setTrafficAggregationNew(final int timeSpan) {

		putInt("PREFKEY_TRAFFIC_AGGREGATION_NEW", timeSpan);
	}

	public static int getVoiceAggregationNew() {
		return getInt2("PREFKEY_VOICE_AGGREGATION_NEW", 0);
	}

	public static void setVoiceAggregationNew(final int timeSpan) {

		putInt("PREFKEY_VOICE_AGGREGATION_NEW", timeSpan);
	}

	public static void setSmsAggregationNew(final int timeSpan) {

		putInt("PREFKEY_SMS_AGGREGATION_NEW", timeSpan);
	}

	public static int getSmsAggregationNew() {
		return getInt2("PREFKEY_SMS_AGGREGATION_NEW", 0);
	}

	public static void setDeviceId(String deviceId) {
		putString("KEY_DEVICE_ID", deviceId);
	}

	/**
	 * Returns an empty string when no device ID has been stored.
	 */
	public static String getDeviceId() {
		return getString2("KEY_DEVICE_ID", "");
	}

	public static void setDeviceRootState(boolean root) {
		putBoolean("KEY_DEVICE_ROOT_STATE", root);
	}

	public static boolean isDeviceRooted() {
		return getBoolean2("KEY_DEVICE_ROOT_STATE", false);
	}

	/**
	 * strs needs at least three entries, in the order package list, mobile, wifi. With fewer, an
	 * ArrayIndexOutOfBoundsException is thrown before anything is committed. When all is true the
	 * three values go to the full key set, otherwise to the _TOP keys, and both cases use one
	 * commit.
	 */
	public static void saveAppFeedback(String[] strs, boolean all) {
		PrefsEditor prefs = new PrefsEditor();
		if (all) {
			prefs.putString("KEY_APP_FEEDBACK_PKGS", strs[0]);
			prefs.putString("KEY_APP_FEEDBACK_MOBILE", strs[1]);
			prefs.putString("KEY_APP_FEEDBACK_WIFI", strs[2]);
		} else {
			prefs.putString("KEY_APP_FEEDBACK_PKGS_TOP", strs[0]);
			prefs.putString("KEY_APP_FEEDBACK_MOBILE_TOP", strs[1]);
			prefs.putString("KEY_APP_FEEDBACK_WIFI_TOP", strs[2]);
		}
		prefs.commit();
	}

	/**
	 * Returns the three values in the same order saveAppFeedback stores them, with "" for any
	 * missing key.
	 */
	public static String[] getAppFeedbackArray(boolean all) {
		SharedPreferences prefs = getPreferences();
		if (all) {
			return new String[] {
					prefs.getString("KEY_APP_FEEDBACK_PKGS", ""),
					prefs.getString("KEY_APP_FEEDBACK_MOBILE", ""),
					prefs.getString("KEY_APP_FEEDBACK_WIFI", "") };
		} else {
			return new String[] {
					prefs.getString("KEY_APP_FEEDBACK_PKGS_TOP", ""),
					prefs.getString("KEY_APP_FEEDBACK_MOBILE_TOP", ""),
					prefs.getString("KEY_APP_FEEDBACK_WIFI_TOP", "") };
		}
	}

	/**
	 * Builds the list once and then caches it. It holds 22 keys: for month, day, week and custom
	 * in that order, each period's start-day or day-count keys, limit, enabled flag, reached flag
	 * and timestamp, followed by two trailing keys.
	 */
	public static List getSmsLimitKeys() {
		if (smsLimitKeys == null) {
			smsLimitKeys = new ArrayList();
			smsLimitKeys.add("PREF_STARTDAY_MONTH_SMS");
			smsLimitKeys.add("PREF_SMSLIMIT_MONTH");
			smsLimitKeys.add("PREF_SMSLIMIT_MONTH_ENABLED");
			smsLimitKeys.add("PREF_SMSLIMIT_MONTH_REACHED");
			smsLimitKeys.add("PREF_SMSLIMIT_MONTH_TIMESTAMP");
			smsLimitKeys.add("PREF_SMSLIMIT_DAY");
			smsLimitKeys.add("PREF_SMSLIMIT_DAY_ENABLED");
			smsLimitKeys.add("PREF_SMSLIMIT_DAY_REACHED");
			smsLimitKeys.add("PREF_SMSLIMIT_DAY_TIMESTAMP");
			smsLimitKeys.add("PREF_STARTDAY_WEEK_SMS");
			smsLimitKeys.add("PREF_SMSLIMIT_WEEK");
			smsLimitKeys.add("PREF_SMSLIMIT_WEEK_ENABLED");
			smsLimitKeys.add("PREF_SMSLIMIT_WEEK_REACHED");
			smsLimitKeys.add("PREF_SMSLIMIT_WEEK_TIMESTAMP");
			smsLimitKeys.add("PREF_STARTDAY_CUSTOM_SMS");
			smsLimitKeys.add("PREF_NUMBERDAY_CUSTOM_SMS");
			smsLimitKeys.add("PREF_SMSLIMIT_CUSTOM");
			smsLimitKeys.add("PREF_SMSLIMIT_CUSTOM_ENABLED");
			smsLimitKeys.add("PREF_SMSLIMIT_CUSTOM_REACHED");
			smsLimitKeys.add("PREF_SMSLIMIT_CUSTOM_TIMESTAMP");
			smsLimitKeys.add("PREF_SET_OUT");
			smsLimitKeys.add("PREF_SET_IN");
		}
		return smsLimitKeys;
	}

	/**
	 * Same layout as getSmsLimitKeys, built from the traffic key names and cached after the first
	 * call.
	 */
	public static List getTrafficLimitKeys() {

		if (trafficLimitKeys == null) {
			trafficLimitKeys = new ArrayList();
			trafficLimitKeys.add("PREF_STARTDAY_MONTH");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_MONTH");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_MONTH_ENABLED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_MONTH_REACHED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_MONTH_TIMESTAMP");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_DAY");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_DAY_ENABLED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_DAY_REACHED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_DAY_TIMESTAMP");
			trafficLimitKeys.add("PREF_STARTDAY_WEEK");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_WEEK");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_WEEK_ENABLED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_WEEK_REACHED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_WEEK_TIMESTAMP");
			trafficLimitKeys.add("PREF_STARTDAY_CUSTOM");
			trafficLimitKeys.add("PREF_NUMBERDAY_CUSTOM");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_CUSTOM");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_CUSTOM_ENABLED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_CUSTOM_REACHED");
			trafficLimitKeys.add("PREF_TRAFFICLIMIT_CUSTOM_TIMESTAMP");
			trafficLimitKeys.add("PPREF_SET_WIFI_TRAFFIC");
			trafficLimitKeys.add("PREF_SET_MOBILE_TRAFFIC");
		}
		return trafficLimitKeys;
	}

	/**
	 * Same layout as getSmsLimitKeys, built from the voice key names and cached after the first
	 * call.
	 */
	public static List getVoiceLimitKeys() {
		if (voiceLimitKeys == null) {
			voiceLimitKeys = new ArrayList();
			voiceLimitKeys.add("PREF_STARTDAY_MONTH_VOICE");
			voiceLimitKeys.add("PREF_VOICELIMIT_MONTH");
			voiceLimitKeys.add("PREF_VOICELIMIT_MONTH_ENABLED");
			voiceLimitKeys.add("PREF_VOICELIMIT_MONTH_REACHED");
			voiceLimitKeys.add("PREF_VOICELIMIT_MONTH_TIMESTAMP");
			voiceLimitKeys.add("PREF_VOICELIMIT_DAY");
			voiceLimitKeys.add("PREF_VOICELIMIT_DAY_ENABLED");
			voiceLimitKeys.add("PREF_VOICELIMIT_DAY_REACHED");
			voiceLimitKeys.add("PREF_VOICELIMIT_DAY_TIMESTAMP");
			voiceLimitKeys.add("PREF_STARTDAY_WEEK_VOICE");
			voiceLimitKeys.add("PREF_VOICELIMIT_WEEK");
			voiceLimitKeys.add("PREF_VOICELIMIT_WEEK_ENABLED");
			voiceLimitKeys.add("PREF_VOICELIMIT_WEEK_REACHED");
			voiceLimitKeys.add("PREF_VOICELIMIT_WEEK_TIMESTAMP");
			voiceLimitKeys.add("PREF_STARTDAY_CUSTOM_VOICE");
			voiceLimitKeys.add("PREF_NUMBERDAY_CUSTOM_VOICE");
			voiceLimitKeys.add("PREF_VOICELIMIT_CUSTOM");
			voiceLimitKeys.add("PREF_VOICELIMIT_CUSTOM_ENABLED");
			voiceLimitKeys.add("PREF_VOICELIMIT_CUSTOM_REACHED");
			voiceLimitKeys.add("PREF_VOICELIMIT_CUSTOM_TIMESTAMP");
			voiceLimitKeys.add("PREF_SET_MO");
			voiceLimitKeys.add("PREF_SET_MT");
		}
		return voiceLimitKeys;
	}

	/**
	 * Returns null for an unset key, so callers can tell "no choice yet" from a stored choice. The
	 * read uses -4242 as the missing-key default, which the first branch maps to null. Any
	 * positive stored value gives TRUE, and zero or any other negative gives FALSE. Example: after
	 * setOptInOut stores 1 the result is TRUE, and a stored 0 gives FALSE.
	 */
	public static Boolean getOptInOut() {

		int state = getInt2("KEY_OPT_INOUT", -4242);

		if (state == -4242) {
			return null;
		} else if (state > 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public static void setDisplayOn(boolean displayOn) {
		putBoolean("PREFKEY_DISPLAY_ON", displayOn);
	}

	public static boolean isDisplayOn() {
		return getBoolean2("PREFKEY_DISPLAY_ON", true);
	}

	public static String getWidgetStyle() {
		return getString2("PREFKEY_WIDGET_STYLE", "0");
	}

	public static void setWidget4x1Enabled(boolean enabled) {
		putBoolean("KEY_WIDGET_ENABLED_4x1", enabled);
	}

	public static void setWidgetDataEnabled(boolean enabled) {
		putBoolean("KEY_WIDGET_ENABLED_DATA_1x1", enabled);
	}

	public static void setWidgetVoiceEnabled(boolean enabled) {
		putBoolean("KEY_WIDGET_ENABLED_VOICE_1x1", enabled);
	}

	public static void setWidgetSmsEnabled(boolean enabled) {
		putBoolean("KEY_WIDGET_ENABLED_SMS_1x1", enabled);
	}

	/**
	 * Each widget-enabled flag reads false until a setter has stored a value.
	 */
	public static boolean isWidget4x1Enabled() {
		return getBoolean2("KEY_WIDGET_ENABLED_4x1", false);
	}

	public static boolean isWidgetDataEnabled() {
		return getBoolean2("KEY_WIDGET_ENABLED_DATA_1x1", false);
	}

	public static boolean isWidgetVoiceEnabled() {
		return getBoolean2("KEY_WIDGET_ENABLED_VOICE_1x1", false);
	}

	public static boolean isWidgetSmsEnabled() {
		return getBoolean2("KEY_WIDGET_ENABLED_SMS_1x1", false);
	}

	public static void setWidget4x1InstallTs(long ts) {
		putLong("KEY_WIDGET_4x1_INSTALL_TS", ts);
	}

	public static long getWidget4x1InstallTs() {
		return getLong2("KEY_WIDGET_4x1_INSTALL_TS", 0L);
	}

	public static void setSpeedNotification(boolean enabled) {
		putBoolean("KEY_SPEED_NOTIFICATION", enabled);
	}

	public static boolean isSpeedNotification() {
		return getBoolean2("KEY_SPEED_NOTIFICATION", false);
	}

	public static void setSpeedNotificationInstalledTs(long ts) {
		putLong("KEY_SPEED_NOTIFICATION_INSTALLED_TS", ts);
	}

	public static long getSpeedNotificationInstalledTs() {
		return getLong2("KEY_SPEED_NOTIFICATION_INSTALLED_TS", 0L);
	}

	public static long getWidgetDataInstallTs() {
		return getLong2("KEY_WIDGET_DATA_1x1_INSTALL_TS", 0L);
	}

	public static void setWidgetDataInstallTs(long value) {
		putLong("KEY_WIDGET_DATA_1x1_INSTALL_TS", value);
	}

	public static long getWidgetVoiceInstallTs() {
		return getLong2("KEY_WIDGET_VOICE_1x1_INSTALL_TS", 0L);
	}

	public static void setWidgetVoiceInstallTs(long value) {
		putLong("KEY_WIDGET_VOICE_1x1_INSTALL_TS", value);
	}

	public static long getWidgetSmsInstallTs() {
		return getLong2("KEY_WIDGET_SMS_1x1_INSTALL_TS", 0L);
	}

	public static void setWidgetSmsInstallTs(long value) {
		putLong("KEY_WIDGET_SMS_1x1_INSTALL_TS", value);
	}

	/**
	 * The download, upload and RAT readings default to -1, while the icon and style settings
	 * default to 0, so an unset reading can be told apart from a stored 0.
	 */
	public static int getBgSpeedDl() {
		return getInt2("KEY_BG_SPEED_DL", -1);
	}

	public static void setBgSpeedDl(int v) {
		putInt("KEY_BG_SPEED_DL", v);
	}

	public static int getBgSpeedUl() {
		return getInt2("KEY_BG_SPEED_UL", -1);
	}

	public static void setBgSpeedUl(int v) {
		putInt("KEY_BG_SPEED_UL", v);
	}

	public static long getBgSpeedTs() {
		return getLong2("KEY_BG_SPEED_TS", 0L);
	}

	public static void setBgSpeedTs(long v) {
		putLong("KEY_BG_SPEED_TS", v);
	}

	public static int getBgSpeedRat() {
		return getInt2("KEY_BG_SPEED_RAT", -1);
	}

	public static void setBgSpeedRat(int v) {
		putInt("KEY_BG_SPEED_RAT", v);
	}

	public static int getBgSpeedIconSize() {
		return getInt2("KEY_BG_SPEED_ICON_SIZE", 0);
	}

	public static void setBgSpeedIconSize(int v) {
		putInt("KEY_BG_SPEED_ICON_SIZE", v);
	}

	public static int getBgSpeedNotificationStyle() {
		return getInt2("KEY_BG_SPEED_NOTIFICATION_STYLE", 0);
	}

	public static void setBgSpeedNotificationStyle(int v) {
		putInt("KEY_BG_SPEED_NOTIFICATION_STYLE", v);
	}

	public static int getBgSpeedIconStyle() {
		return getInt2("KEY_BG_SPEED_ICON_STYLE", 0);
	}

	public static void setBgSpeedIconStyle(int v) {
		putInt("KEY_BG_SPEED_ICON_STYLE", v);
	}

	/**
	 * Turns getRandomId2's hex text into one long. A string longer than 8 characters is split: the
	 * first 8 hex digits become the high 32 bits and the remainder is ORed in as the low bits, so
	 * values above Long.MAX_VALUE still parse. Example: "ffffffffffffffff" gives 0xffffffff
	 * shifted left by 32, which is -4294967296, ORed with 4294967295, giving -1, where a single
	 * Long.parseLong would throw NumberFormatException. A string of 8 or fewer characters is
	 * parsed whole.
	 */
	public static Long getRandomIdAsLong() {
		String s = getRandomId2();
		return s == null ? null
				: s.length() > 8 ? (Long.parseLong(s.substring(0, 8), 16) << 32)
						| Long.parseLong(s.substring(8), 16) : Long.parseLong(
						s, 16);
	}

	/**
	 * When the stored value is missing or empty, it hex-encodes 8 fresh SecureRandom bytes with
	 * CodecUtils.bytesToHex and stores the result. Later calls then return the same string until
	 * resetRandomIds clears it.
	 */
	public static String getRandomId1() {
		String s = getString2("KEY_RANDOM_ID_1", "");
		if (TextUtils.isEmpty(s)) {
			Random r = new SecureRandom();
			byte[] b = new byte[8];
			r.nextBytes(b);
			s = CodecUtils.bytesToHex(b);
			putString("KEY_RANDOM_ID_1", s);
		}
		return s;
	}

	/**
	 * Uses the same scheme under KEY_RANDOM_ID_2; this is the ID that getRandomIdAsLong converts.
	 */
	public static String getRandomId2() {
		String s = getString2("KEY_RANDOM_ID_2", "");
		if (TextUtils.isEmpty(s)) {
			Random r = new SecureRandom();
			byte[] b = new byte[8];
			r.nextBytes(b);
			s = CodecUtils.bytesToHex(b);
			putString("KEY_RANDOM_ID_2", s);
		}
		return s;
	}

	/**
	 * Uses the same scheme under KEY_RANDOM_ID_3.
	 */
	public static String getRandomId3() {
		String s = getString2("KEY_RANDOM_ID_3", "");
		if (TextUtils.isEmpty(s)) {
			Random r = new SecureRandom();
			byte[] b = new byte[8];
			r.nextBytes(b);
			s = CodecUtils.bytesToHex(b);
			putString("KEY_RANDOM_ID_3", s);
		}
		return s;
	}

	/**
	 * Writes empty strings instead of removing the keys. TextUtils.isEmpty treats "" as unset, so
	 * each getRandomIdN makes a new value on its next call. All three keys are cleared in one
	 * commit.
	 */
	public static void resetRandomIds() {
		PrefsEditor e = new PrefsEditor();
		e.putString("KEY_RANDOM_ID_1", "");
		e.putString("KEY_RANDOM_ID_2", "");
		e.putString("KEY_RANDOM_ID_3", "");
		e.commit();
	}

	public static long getTaskDefId() {
		return getLong2("KEY_TASK_DEF_ID", 0L);
	}

	public static void setTaskDefId(long value) {
		putLong("KEY_TASK_DEF_ID", value);
	}

	public static boolean isHeartBeatState() {
		return getBoolean2("KEY_HEART_BEAT_STATE", false);
	}

	public static void setHeartBeatState(boolean value) {
		putBoolean("KEY_HEART_BEAT_STATE", value);
	}

	/**
	 * Maps the one-letter codes s, i, l, f and b to ValueType constants, and any other string
	 * yields ValueType.NONE. A null argument throws NullPointerException because equals is called
	 * on it.
	 */
	public static int typeCodeOf(final String typeStr) {
		return typeStr.equals("s") ? ValueType.STRING : typeStr.equals("i") ? ValueType.INTEGER
				: typeStr.equals("l") ? ValueType.LONG : typeStr.equals("f") ? ValueType.FLOAT
						: typeStr.equals("b") ? ValueType.BOOLEAN : ValueType.NONE;
	}

	/**
	 * Reads the key tx.l.aggmp, which setTxAggregationTs writes, and returns 0 when unset.
	 */
	public static long getTxAggregationTs() {
		return getLong2("tx.l.aggmp", 0L);
	}

	/**
	 * Falls back to 1 only when the key is missing; once initDefaults has run, the stored default
	 * is 30.
	 */
	public static int getNumberDayCustom() {
		return getInt2("PREF_NUMBERDAY_CUSTOM", 1);
	}

	public static int getStartDayMonth() {
		return getInt2("PREF_STARTDAY_MONTH", 1);
	}

	/**
	 * Finds the most recent date whose day of month equals the start day. Only date fields change,
	 * so the current time of day is kept. If today's day of month is below the start day, the
	 * month is stepped back before the day is set. Example: with start day 15, on 10 March it
	 * steps to February and returns 15 February at the current clock time; on 20 March it returns
	 * 15 March.
	 */
	public static long getMonthStartTime() {
		final int startMonthDay = getInt2("PREF_STARTDAY_MONTH", 1);
		final Calendar startTime = Calendar.getInstance();
		if (startTime.get(Calendar.DAY_OF_MONTH) < startMonthDay) {
			startTime.add(Calendar.MONTH, -1);
		}
		startTime.set(Calendar.DAY_OF_MONTH, startMonthDay);
		return startTime.getTimeInMillis();
	}

	/**
	 * Returns the SIM operator code, operator name and country ISO in an IntervalSettings. Fields
	 * never stored read as "empty_pref", and with no TelephonyManager the stored copy is returned
	 * as is. When the live operator code is non-empty and any of the three live fields differs
	 * from the stored ones, the live values replace the stored ones and are returned.
	 */
	public static IntervalSettings getSimInfo(
			final TelephonyManager telephonyManager) {
		final SharedPreferences sp = PrefStore.getPreferences();
		IntervalSettings st = new IntervalSettings();
		st.operator = sp.getString("simop", "empty_pref");
		st.description = sp.getString("simopname", "empty_pref");
		st.target = sp.getString("simcountryiso", "empty_pref");

		if (telephonyManager == null) {
			return st;
		}

		final IntervalSettings curr = new IntervalSettings();
		curr.operator = telephonyManager.getSimOperator();
		curr.description = telephonyManager.getSimOperatorName();
		curr.target = telephonyManager.getSimCountryIso();

		// A null or empty live operator code keeps the stored values and skips both the comparison
		// and the write.
		if (curr.operator != null && curr.operator.length() > 0) {
			final boolean equal = (curr.operator.compareTo(st.operator) == 0)
					&& (curr.description.compareTo(st.description) == 0)
					&& (curr.target.compareTo(st.target) == 0);
			if (!equal) {
				st = curr;
				// The three fields are written in one commit so the stored operator, name and
				// country always come from the same reading.
				PrefsEditor e = new PrefsEditor();
				e.putString("simop", st.operator);
				e.putString("simopname", st.description);
				e.putString("simcountryiso", st.target);
				e.commit();
			}
		}

		return st;
	}

	public static void setDeviceMnc(int mnc) {
		putInt("KEY_DEVICE_MNC", mnc);
	}

	public static int getDeviceMnc() {
		return getInt2("KEY_DEVICE_MNC", 0);
	}

	public static void setDeviceMcc(int mcc) {
		putInt("KEY_DEVICE_MCC", mcc);
	}

	public static int getDeviceMcc() {
		return getInt2("KEY_DEVICE_MCC", 0);
	}

	public static int getTaktFirst() {
		return getInt2("KEY_TAKT_FIRST", 1);
	}

	public static int getTaktNext() {
		return getInt2("KEY_TAKT_NEXT", 1);
	}

	public static String getAutotestCfg() {
		return getString2("KEY_AUTOTEST_CFG", "");
	}

	public static void setTxAggregationTs(long aTs) {
		putLong("tx.l.aggmp", aTs);
	}

	public static void setTrafficLimitCustomTs(long ts) {
		putLong("PREF_TRAFFICLIMIT_CUSTOM_TIMESTAMP", ts);
	}

	/**
	 * Each reached and timestamp setter commits one key. The key names match the entries in
	 * getTrafficLimitKeys, getVoiceLimitKeys and getSmsLimitKeys.
	 */
	public static void setTrafficLimitDayReached(int v) {
		putInt("PREF_TRAFFICLIMIT_DAY_REACHED", v);
	}

	public static void setTrafficLimitDayTs(long ts) {
		putLong("PREF_TRAFFICLIMIT_DAY_TIMESTAMP", ts);
	}

	public static void setTrafficLimitMonthReached(int d) {
		putInt("PREF_TRAFFICLIMIT_MONTH_REACHED", d);
	}

	public static void setTrafficLimitCustomReached(int d) {
		putInt("PREF_TRAFFICLIMIT_CUSTOM_REACHED", d);
	}

	public static void setTrafficLimitMonthTs(long ts) {
		putLong("PREF_TRAFFICLIMIT_MONTH_TIMESTAMP", ts);
	}

	public static void setTrafficLimitWeekReached(int d) {
		putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", d);
	}

	public static void setTrafficLimitWeekTs(long ts) {
		putLong("PREF_TRAFFICLIMIT_WEEK_TIMESTAMP", ts);
	}

	public static void setVoiceLimitCustomReached(int d) {
		putInt("PREF_VOICELIMIT_CUSTOM_REACHED", d);
	}

	public static void setVoiceLimitCustomTs(long ts) {
		putLong("PREF_VOICELIMIT_CUSTOM_TIMESTAMP", ts);
	}

	public static void setVoiceLimitDayReached(int d) {
		putInt("PREF_VOICELIMIT_DAY_REACHED", d);
	}

	public static void setVoiceLimitDayTs(long ts) {
		putLong("PREF_VOICELIMIT_DAY_TIMESTAMP", ts);
	}

	public static void setVoiceLimitMonthReached(int d) {
		putInt("PREF_VOICELIMIT_MONTH_REACHED", d);
	}

	public static void setVoiceLimitMonthTs(long ts) {
		putLong("PREF_VOICELIMIT_MONTH_TIMESTAMP", ts);
	}

	public static void setVoiceLimitWeekReached(int d) {
		putInt("PREF_VOICELIMIT_WEEK_REACHED", d);
	}

	public static void setVoiceLimitWeekTs(long ts) {
		putLong("PREF_VOICELIMIT_WEEK_TIMESTAMP", ts);
	}

	public static void setSmsLimitCustomReached(int d) {
		putInt("PREF_SMSLIMIT_CUSTOM_REACHED", d);
	}

	public static void setSmsLimitCustomTs(long ts) {
		putLong("PREF_SMSLIMIT_CUSTOM_TIMESTAMP", ts);
	}

	public static void setSmsLimitDayReached(int d) {
		putInt("PREF_SMSLIMIT_DAY_REACHED", d);
	}

	public static void setSmsLimitDayTs(long ts) {
		putLong("PREF_SMSLIMIT_DAY_TIMESTAMP", ts);
	}

	public static void setSmsLimitMonthReached(int d) {
		putInt("PREF_SMSLIMIT_MONTH_REACHED", d);
	}

	public static void setSmsLimitMonthTs(long ts) {
		putLong("PREF_SMSLIMIT_MONTH_TIMESTAMP", ts);
	}

	public static void setSmsLimitWeekReached(int d) {
		putInt("PREF_SMSLIMIT_WEEK_REACHED", d);
	}

	public static void setSmsLimitWeekTs(long ts) {
		putLong("PREF_SMSLIMIT_WEEK_TIMESTAMP", ts);
	}

	public static void setAutotestCfg(String v) {
		putString("KEY_AUTOTEST_CFG", v);
	}

	public static String getInstallReferrer() {
		return getString2("KEY_INSTALL_REFERRER", "");
	}

	public static void setInstallReferrer(String ref) {

		putString("KEY_INSTALL_REFERRER", ref);
	}

	public static String getAnonModes() {
		return getString2("KEY_ANON_MODES", "");
	}

	public static void setAnonModes(String v) {
		putString("KEY_ANON_MODES", v);
	}

	/**
	 * Returns -1, boxed, when nothing has been stored; getLastCallLogAppend and
	 * getLastNrHashTimestamp work the same way.
	 */
	public static Long getLastRilLogAppend() {
		return getLong2("PREFKEY_LAST_RIL_LOG_APPEND", -1L);
	}

	/**
	 * binCount.longValue() throws NullPointerException for a null argument, and
	 * setLastCallLogAppend and setLastNrHashTimestamp behave the same way.
	 */
	public static void setLastRilLogAppend(final Long binCount) {
		putLong("PREFKEY_LAST_RIL_LOG_APPEND", binCount.longValue());
	}

	public static Long getLastCallLogAppend() {
		return getLong2("PREFKEY_LAST_CALL_LOG_APPEND", -1L);
	}

	public static void setLastCallLogAppend(final Long binCount) {
		putLong("PREFKEY_LAST_CALL_LOG_APPEND", binCount.longValue());
	}

	public static String getLastNrHash() {
		return getString2("PREFKEY_LAST_NR_HASH", null);
	}

	public static void setLastNrHash(final String lastNrHash) {
		putString("PREFKEY_LAST_NR_HASH", lastNrHash);
	}

	public static Long getLastNrHashTimestamp() {
		return getLong2("PREFKEY_LAST_NR_HASH_TIMESTAMP", -1L);
	}

	public static void setLastNrHashTimestamp(final Long lastNrHashTimestamp) {
		putLong("PREFKEY_LAST_NR_HASH_TIMESTAMP", lastNrHashTimestamp.longValue());
	}

	public static String getUnknownTetheringInterface() {
		return getString2("PREFKEY_UNKNOWN_TETHERING_INTERFACE", null);
	}

	public static void setUnknownTetheringInterface(
			final String unknownTetheringInterface) {
		putString("PREFKEY_UNKNOWN_TETHERING_INTERFACE",
				unknownTetheringInterface);
	}

	public static void setCustomerSetDomain(final String setDomain) {
		putString("PREFKEY_CUSTOMER_SET_DOMAIN", setDomain);
	}

	public static String getCustomerSetDomain() {
		// Returns an empty string when no customer domain has been stored.
		return getString2("PREFKEY_CUSTOMER_SET_DOMAIN", "");
	}

	public static long getSeverityTs() {
		return getLong2("KEY_SEVERITY_TS", 0L);
	}

	public static void setSeverityTs(long value) {
		putLong("KEY_SEVERITY_TS", value);
	}

	public static void setNumMessagesTs(final long value) {
		putLong("KEY_NUM_MESSAGES_TS", value);
	}

	public static long getNumMessagesTs() {
		return getLong2("KEY_NUM_MESSAGES_TS", 0L);
	}

	public static int getNumMessages() {
		return getInt2("KEY_NUM_MESSAGES", 0);
	}

	public static void setNumMessages(final int value) {
		putInt("KEY_NUM_MESSAGES", value);
	}

	public static int getSeverity() {
		return getInt2("KEY_SEVERITY", 0);
	}

	public static void setSeverity(int value) {
		putInt("KEY_SEVERITY", value);
	}

	public static void setLastFeedbackCommentTs(final long tsFeedback) {
		putLong("KEY_LAST_TM_FEEDBACK_COMMENT_TS", tsFeedback);
	}

	public static void setCustomerEnable(final boolean customerEnable) {
		putBoolean("KEY_CUSTOMER_ENABLE", customerEnable);
	}

	public static boolean isCustomerEnable() {
		return getBoolean2("KEY_CUSTOMER_ENABLE", false);
	}

	public static long getLastFeedbackCommentTs() {

		return getLong2("KEY_LAST_TM_FEEDBACK_COMMENT_TS", 0L);
	}

	public static void setLastVersionCode(int value) {
		putInt("KEY_LAST_VERSION_CODE", value);
	}

	public static int getLastVersionCode() {
		return getInt2("KEY_LAST_VERSION_CODE", 0);
	}

	public static int getRebootCount() {
		return getInt2("reboot.number", 0);
	}

	public static void setRebootCount(int value) {
		putInt("reboot.number", value);
	}

	/**
	 * Reads the four tx counters into a CounterSet, with missing keys giving 0. The field second
	 * holds the failed count and third the success count. saveCounters writes them back with the
	 * same mapping, so the two methods must change together.
	 */
	public static CounterSet getTrafficCounters() {
		final CounterSet counters = new CounterSet();
		final SharedPreferences prefs = getPreferences();
		counters.first = prefs.getInt("tx.number", 0);
		counters.third = prefs.getInt("tx.success", 0);
		counters.second = prefs.getInt("tx.failed", 0);
		counters.fourth = prefs.getInt("tx.dropped", 0);
		return counters;
	}

	/**
	 * Every call changes stored state. It adds one to prf.rsa, replaces prf.ldrt with the current
	 * elapsed realtime and commits both together with prf.rsd, so two calls count twice. The lt,
	 * ut and mp fields are only read here; saveCounters persists them.
	 */
	public static PhoneStats getPerformanceStats() {
		final PhoneStats stats = new PhoneStats();
		final SharedPreferences prefs = getPreferences();
		stats.pttBase = prefs.getLong("prf.lt", 0L);
		stats.autoSeconds = prefs.getInt("prf.ut", 0);
		stats.parsCount = prefs.getInt("prf.rsa", 0);
		stats.pdrsCount = prefs.getInt("prf.rsd", 0);
		stats.pmpCount = prefs.getInt("prf.mp", 0);
		stats.pautBase = prefs.getLong("prf.ldrt", 0L);

		// elapsed realtime smaller than the stored one means a reboot happened
		final long ts = SystemClock.elapsedRealtime();
		// Example: a stored prf.ldrt of 900000 and a current elapsed realtime of 30000 add one to
		// pdrsCount, while a current value of 950000 leaves it unchanged.
		if (ts < stats.pautBase) {
			stats.pdrsCount += 1;
		}

		// Storing this call's time makes the next call compare against it.
		stats.pautBase = ts;
		stats.parsCount += 1;

		final PrefsEditor prefsEd = new PrefsEditor();
		prefsEd.putInt("prf.rsa", stats.parsCount);
		prefsEd.putInt("prf.rsd", stats.pdrsCount);
		prefsEd.putLong("prf.ldrt", stats.pautBase);
		prefsEd.commit();
		return stats;
	}

	/**
	 * Returns without writing when both arguments are null. Otherwise only the non-null parts are
	 * written, all in one commit, and the counter fields use the same mapping as
	 * getTrafficCounters.
	 */
	public static void saveCounters(final CounterSet counters,
			final PhoneStats performanceStats) {
		if (counters == null && performanceStats == null) {
			return;
		}
		final PrefsEditor prefs = new PrefsEditor();
		if (counters != null) {
			prefs.putInt("tx.number", counters.first);
			prefs.putInt("tx.success", counters.third);
			prefs.putInt("tx.failed", counters.second);
			prefs.putInt("tx.dropped", counters.fourth);
		}
		if (performanceStats != null) {
			// All six performance keys are written, including prf.rsa, prf.rsd and prf.ldrt, which
			// getPerformanceStats also commits, so saving a PhoneStats replaces whatever those
			// keys hold at that moment.
			prefs.putLong("prf.lt", performanceStats.pttBase);
			prefs.putLong("prf.ldrt", performanceStats.pautBase);
			prefs.putInt("prf.ut", performanceStats.autoSeconds);
			prefs.putInt("prf.rsa", performanceStats.parsCount);
			prefs.putInt("prf.rsd", performanceStats.pdrsCount);
			prefs.putInt("prf.mp", performanceStats.pmpCount);
		}
		prefs.commit();
	}

	public static boolean isFeedbackEnabled() {
		return getBoolean2("KEY_FEEDBACK_ENABLED", true);
	}

	public static boolean isWarnCellular() {
		return getBoolean2("PREF_WARN_CELLULAR", true);
	}

	public static void setWarnCellular(boolean warnCellular) {
		putBoolean("PREF_WARN_CELLULAR", warnCellular);
	}

	public static void unregisterPrefsListener(
			final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
		PrefStore.getPreferences().unregisterOnSharedPreferenceChangeListener(
				preferenceChangeListener);
	}

	/**
	 * Forwards to the cached preferences. SharedPreferences keeps registered listeners only by
	 * weak reference, so the caller must hold its own reference to the listener for it to keep
	 * receiving changes.
	 */
	public static void registerPrefsListener(
			final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
		PrefStore.getPreferences().registerOnSharedPreferenceChangeListener(
				preferenceChangeListener);
	}

	/**
	 * Resets only the month reached flag to 0; the day, week and custom reached flags keep their
	 * values.
	 */
	public static void resetVoiceLimitReached() {
		final PrefsEditor prefs = new PrefsEditor();
		prefs.putInt("PREF_VOICELIMIT_MONTH_REACHED", 0);
		prefs.commit();
	}

	/**
	 * Resets only the SMS month reached flag to 0; the other SMS reached flags are untouched.
	 */
	public static void resetSmsLimitReached() {
		final PrefsEditor prefs = new PrefsEditor();
		prefs.putInt("PREF_SMSLIMIT_MONTH_REACHED", 0);
		prefs.commit();
	}

}
