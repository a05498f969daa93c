package com.zalrerix.monitoring;

import com.dalvetix.SpeedTestConfig;
import com.tm.records.FeatureFlags;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's configuration: the values of the default config file, merged with the configs the
 * server sends and the values the app sets itself. Flags may be booleans or the numbers 1 and 0.
 */
public final class ConfigStore {

	/** Written by the config update's thread, read everywhere. */
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	private final FeatureFlags settings = new FeatureFlags(this);
	private final SpeedTestConfig speedTestConfig = new SpeedTestConfig();

	/**
	 * Takes over every key of the object; the speed test keys also reach the speed test config.
	 */
	public final void merge(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			values.put(key, json.opt(key));
		}
		speedTestConfig.applyConfig(json);
	}

	public final void setValue(String key, Object value) {
		values.put(key, value);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		Object v = values.get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		return v instanceof Number ? ((Number) v).intValue() == 1 : defValue;
	}

	public final int getInt(String key, int defValue) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).intValue() : defValue;
	}

	public final long getLong(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	public final String getString(String key, String defValue) {
		Object v = values.get(key);
		return v instanceof String ? (String) v : defValue;
	}

	private String[] getStrings(String key) {
		Object v = values.get(key);
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			String[] result = new String[a.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = a.optString(i);
			}
			return result;
		}
		return v instanceof String[] ? (String[]) v : new String[0];
	}

	private int[] getInts(String key) {
		String[] s = getStrings(key);
		int[] result = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			result[i] = Integer.parseInt(s[i]);
		}
		return result;
	}

	private Class[] getClasses(String key) {
		Object v = values.get(key);
		return v instanceof Class[] ? (Class[]) v : null;
	}

	public final int getVersionCode() {
		return getInt("core.app.vcode", 0);
	}

	public final String getDatabaseName() {
		return getString("core.db.name", "radioopt.db");
	}

	public final String getPreferencesName() {
		return getString("core.prefs.name", "core_prefs");
	}

	public final String getLocalPrefsName() {
		return getString("core.prefs.local", "local_prefs");
	}

	/** The coverage map looks up the network's MCC instead of the SIM's. */
	public final boolean useTelephonyMcc() {
		return getBoolean("core.flag.telephony.mcc", false);
	}

	public final FeatureFlags getSettings() {
		return settings;
	}

	public final SpeedTestConfig getSpeedTestConfig() {
		return speedTestConfig;
	}

	public final Class[] getTrafficWidgetClasses() {
		return getClasses("core.widget.traffic");
	}

	public final Class[] getCallWidgetClasses() {
		return getClasses("core.widget.call");
	}

	public final Class[] getSmsWidgetClasses() {
		return getClasses("core.widget.sms");
	}

	public final String[] getTransPackages() {
		return getStrings("core.trans.packages");
	}

	public final String[] getWifiSsidFilter() {
		return getStrings("core.wifi.ssid.filter");
	}

	public final int[] getEngModeCode() {
		return getInts("core.engmode.code");
	}

	public final int[] getFuModeCode() {
		return getInts("core.fumode.code");
	}

	public final int getMaxBackgroundSamples() {
		return getInt("core.bgt.samples", 60);
	}

	public final String getDevKey() {
		return getString("core.devkey", "");
	}

	public final String getCfgUrl() {
		return getString("core.url.cfg", "");
	}

	public final String getPrimaryUrl() {
		return getString("core.url.primary", "");
	}

	public final String getSecondaryUrl() {
		return getString("core.url.secondary", "");
	}

	public final String getRealtimeUrl() {
		return getString("core.url.realtime", "");
	}

	public final String getRealtimeIcUrl() {
		return getString("core.url.realtime.ic", "");
	}
}
