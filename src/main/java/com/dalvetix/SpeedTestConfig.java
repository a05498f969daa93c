/*
 * Persists speed-test settings in the inherited preference store. applyConfig copies recognized
 * keys from a JSON object into the store, typed getters read them back with built-in defaults, and
 * toJson writes every setting out again in the same keys and 1/0 form that applyConfig reads. Keys
 * missing from an incoming object leave stored values untouched, so a partial object patches the
 * current settings. The ICMP ping host read here also feeds the command line in
 * SpeedTestConstants.
 */
package com.dalvetix;

import com.tm.database.PreferenceStore;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestConfig extends PreferenceStore {

	/**
	 * Each key names both the JSON field read by applyConfig and the preference entry the value is
	 * stored under, so renaming one changes the JSON format and leaves values stored under the old
	 * name unread.
	 */
	private static final String KEY_FORCED_WEB = "tm.core.st.flag.forcedweb";
	private static final String KEY_EXIT_ON_ERROR = "tm.core.st.flag.exitonerror";
	private static final String KEY_START = "tm.core.st.start";
	private static final String KEY_TYPE_NAME = "tm.core.st.typename";
	private static final String KEY_CFG_VERSION = "tm.core.st.cfgver";
	private static final String KEY_GUI_OPTIONS = "tm.core.st.flag.guiopt";
	private static final String KEY_PING_FLAG = "tm.core.st.flag.ping";
	private static final String KEY_PINGGATEWAY_FLAG = "tm.core.st.flag.pinggetway";
	private static final String KEY_HTTPING_FLAG = "tm.core.st.flag.httping";
	private static final String KEY_DOWNLOAD_FLAG = "tm.core.st.flag.dl";
	private static final String KEY_UPLOAD_FLAG = "tm.core.st.flag.ul";
	private static final String KEY_WEB_FLAG = "tm.core.st.flag.web";
	private static final String KEY_VIDEO_FLAG = "tm.core.st.flag.video";
	private static final String KEY_STORE_TO_DB_FLAG = "tm.core.st.flag.storetodb";
	private static final String KEY_FEEDBACK_FLAG = "tm.core.st.flag.feedback";
	
	private static final String KEY_WEBPAGES = "core.st.webpages";
	private static final String KEY_URLS = "core.st.urls";
	private static final String KEY_VIDEO_IDS = "core.st.video.ids";
	private static final String KEY_VIDEORES = "core.st.video.res";
	
	private static final String KEY_DBSIZE = "core.st.dbsize";
	private static final String KEY_PING_HTTP_URL = "core.st.ping.http.url";
	private static final String KEY_PING_ICMP_URL = "core.st.ping.icmp.url";
	
	
	/**
	 * Default for the video resolution entry, used when the store has no value and when an
	 * incoming value is not a number.
	 */
	private static final int NO_VIDEO_RES_LIMIT = 3;
	
	
	/**
	 * Fallback lists are used by the getters when nothing is stored, and by applyConfig when an
	 * incoming list value is not a JSON array or has an element getString rejects.
	 */
	private static final String[] DEFAULT_VIDEO_IDS = new String[] {
			"MIaORknS1Dk", "Ep9Vzb6R_58", "odWBuDaDqIs" };

	private static final String[] DEFAULT_WEBPAGES = new String[] {
			"testpage_km", "testpage", "testpage_k" };

	private static final String[] DEFAULT_URLS = new String[] { "0;http://cdn2.testserver.example;;CDN-2" };
	
	
	/**
	 * Falls back to "manual" when no type name has been stored.
	 */
	public String getTypeName() {
		return getString(KEY_TYPE_NAME, "manual");
	}

	
	/**
	 * Only a null or empty object is skipped outright. Each flag is stored as true only when the
	 * incoming number is exactly 1, so 0, 2 or a value optInt cannot read all store false. An
	 * exception outside the three list blocks is logged and ends the pass, keeping whatever keys
	 * were written before it.
	 */
	public void applyConfig(JSONObject config) {
		try {
			if (config != null && config.length() > 0) {

				if (config.has(KEY_STORE_TO_DB_FLAG)) {
					int val = config.optInt(KEY_STORE_TO_DB_FLAG, 0);
					setStoreToDbFlag(val == 1);
				}
				
				if (config.has(KEY_FORCED_WEB)) {
					int val = config.optInt(KEY_FORCED_WEB, 0);
					put(KEY_FORCED_WEB, val == 1);
				}
				
				if (config.has(KEY_DOWNLOAD_FLAG)) {
					int val = config.optInt(KEY_DOWNLOAD_FLAG, 0);
					setDownloadFlag(val == 1);
				}
				if (config.has(KEY_UPLOAD_FLAG)) {
					int val = config.optInt(KEY_UPLOAD_FLAG, 0);
					setUploadFlag(val == 1);
				}
				if (config.has(KEY_HTTPING_FLAG)) {
					int val = config.optInt(KEY_HTTPING_FLAG, 0);
					setHttpingFlag(val == 1);
				}
				if (config.has(KEY_PING_FLAG)) {
					int val = config.optInt(KEY_PING_FLAG, 0);
					setPingFlag(val == 1);
				}
				if (config.has(KEY_WEB_FLAG)) {
					int val = config.optInt(KEY_WEB_FLAG, 0);
					setWebFlag(val == 1);
				}
				if (config.has(KEY_VIDEO_FLAG)) {
					int val = config.optInt(KEY_VIDEO_FLAG, 0);
					setVideoFlag(val == 1);
				}
				if (config.has(KEY_PINGGATEWAY_FLAG)) {
					int val = config.optInt(KEY_PINGGATEWAY_FLAG, 0);
					setPingGatewayFlag(val == 1);
				}

				if (config.has(KEY_EXIT_ON_ERROR)) {
					int val = config.optInt(KEY_EXIT_ON_ERROR, 0);
					put(KEY_EXIT_ON_ERROR, val == 1);
				}

				if (config.has(KEY_FEEDBACK_FLAG)) {
					int val = config.optInt(KEY_FEEDBACK_FLAG, 0);
					setFeedbackFlag(val == 1);
				}
				
				if (config.has(KEY_GUI_OPTIONS)) {
					int val = config.optInt(KEY_GUI_OPTIONS, 0);
					put(KEY_GUI_OPTIONS, val == 1);
				}

				if (config.has(KEY_TYPE_NAME)) {
					String val = config.optString(KEY_TYPE_NAME, "manual");
					put(KEY_TYPE_NAME, val);
				}
				
				if (config.has(KEY_CFG_VERSION)) {
					int val = config.optInt(KEY_CFG_VERSION, 1);
					put(KEY_CFG_VERSION, val);
				}

				if (config.has(KEY_START)) {
					int val = config.optInt(KEY_START, 0);
					put(KEY_START, val == 1);
				}

				// A value that is not a JSON array makes the cast throw. The default list is then
				// stored in its place, replacing any list stored earlier.
				if (config.has(KEY_VIDEO_IDS)) {
					Object res = config.opt(KEY_VIDEO_IDS);
					try {
						String[] videoIds = toStrings((JSONArray) res);
						put(KEY_VIDEO_IDS, videoIds);
					} catch (Exception ex) {
						put(KEY_VIDEO_IDS, DEFAULT_VIDEO_IDS);
					}
				}
				if (config.has(KEY_WEBPAGES)) {
					Object res = config.opt(KEY_WEBPAGES);
					try {
						String[] webpages = toStrings((JSONArray) res);
						put(KEY_WEBPAGES, webpages);
					} catch (Exception ex) {
						put(KEY_WEBPAGES, DEFAULT_WEBPAGES);
					}
				}
				
				// With no stored value, getDbSize reads 100; the same 100 is used here when the
				// incoming value is not a number.
				if (config.has(KEY_DBSIZE)) {
					int val = config.optInt(KEY_DBSIZE, 100);
					put(KEY_DBSIZE, val);
				}
				
				if (config.has(KEY_URLS)) {
					Object res = config.opt(KEY_URLS);
					try {
						String[] urls = toStrings((JSONArray) res);
						put(KEY_URLS, urls);
					} catch (Exception ex) {
						put(KEY_URLS, DEFAULT_URLS);
					}
				}

				if (config.has(KEY_PING_HTTP_URL)) {
					String val = config.optString(KEY_PING_HTTP_URL,
							"http://www.google.com/favicon.ico");
					put(KEY_PING_HTTP_URL, val);
				}

				if (config.has(KEY_PING_ICMP_URL)) {
					String val = config.optString(KEY_PING_ICMP_URL, "www.google.com");
					put(KEY_PING_ICMP_URL, val);
				}
				if (config.has(KEY_VIDEORES)) {
					int val = config.optInt(KEY_VIDEORES, NO_VIDEO_RES_LIMIT);
					put(KEY_VIDEORES, val);
				}
				
			}
		} catch (Exception e) {
			// Logging here keeps a malformed config from propagating to the caller.
			CoreMediator.logError(e);
		}
	}

	/**
	 * Copies each element as a string into an array of the same length, so an empty JSON array
	 * puts an empty list. An element that getString rejects throws back to applyConfig, which then
	 * stores the default list instead.
	 */
	private static String[] toStrings(JSONArray array) throws JSONException {
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.getString(i);
		}
		return strings;
	}

	public final void setFeedbackFlag(boolean val) {
		put(KEY_FEEDBACK_FLAG, val);
	}
	

	/**
	 * Each flag is written as 1 or 0 and each list as a JSON array, matching what applyConfig
	 * parses, so the result can be fed back to restore the same settings. Unset keys take the
	 * getters' defaults; start alone defaults to true, so a store that never received it reports
	 * 1. If a put throws, the error is logged and the object comes back holding only the keys
	 * written before it.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_STORE_TO_DB_FLAG, (getBoolean(KEY_STORE_TO_DB_FLAG, false) ? 1 : 0));
			json.put(KEY_FORCED_WEB, (getBoolean(KEY_FORCED_WEB,false) ? 1 : 0));
			json.put(KEY_DOWNLOAD_FLAG, (getBoolean(KEY_DOWNLOAD_FLAG,false) ? 1 : 0));
			json.put(KEY_UPLOAD_FLAG, (getBoolean(KEY_UPLOAD_FLAG,false) ? 1 : 0));
			json.put(KEY_HTTPING_FLAG, (getBoolean(KEY_HTTPING_FLAG,false) ? 1 : 0));
			json.put(KEY_PING_FLAG, (getBoolean(KEY_PING_FLAG,false) ? 1 : 0));
			json.put(KEY_WEB_FLAG, (getBoolean(KEY_WEB_FLAG,false) ? 1 : 0));
			json.put(KEY_VIDEO_FLAG, (getBoolean(KEY_VIDEO_FLAG,false) ? 1 : 0));
			json.put(KEY_PINGGATEWAY_FLAG, (getBoolean(KEY_PINGGATEWAY_FLAG,false) ? 1 : 0));
			json.put(KEY_EXIT_ON_ERROR, (getBoolean(KEY_EXIT_ON_ERROR,false) ? 1 : 0));
			json.put(KEY_FEEDBACK_FLAG, (getBoolean(KEY_FEEDBACK_FLAG,false) ? 1 : 0));
			json.put(KEY_GUI_OPTIONS, (getBoolean(KEY_GUI_OPTIONS,false) ? 1 : 0));
			json.put(KEY_TYPE_NAME, getTypeName());
			json.put(KEY_CFG_VERSION, getInt(KEY_CFG_VERSION, 1));
			json.put(KEY_START, (getBoolean(KEY_START,true) ? 1 : 0));
			json.put(KEY_VIDEO_IDS, new JSONArray(Arrays.asList(getVideoIds())));
			json.put(KEY_WEBPAGES, new JSONArray(Arrays.asList(getWebpages())));
			json.put(KEY_DBSIZE, getDbSize());
			json.put(KEY_URLS, new JSONArray(Arrays.asList(getUrls())));
			json.put(KEY_PING_HTTP_URL, getPingHttpUrl());
			json.put(KEY_PING_ICMP_URL, getPingIcmpUrl());
			json.put(KEY_VIDEORES, getInt(KEY_VIDEORES, NO_VIDEO_RES_LIMIT));
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return json;
	}

	public final void setPingGatewayFlag(boolean val) {
		put(KEY_PINGGATEWAY_FLAG, val);
	}

	public final void setVideoFlag(boolean val) {
		put(KEY_VIDEO_FLAG, val);
	}

	/**
	 * Returns DEFAULT_VIDEO_IDS when no list is stored; getWebpages and getUrls follow the same
	 * pattern with their own defaults.
	 */
	public final String[] getVideoIds() {
		return getStringArray(KEY_VIDEO_IDS, DEFAULT_VIDEO_IDS);
	}

	public final void setWebFlag(boolean val) {
		put(KEY_WEB_FLAG, val);
	}

	public final String[] getWebpages() {
		return getStringArray(KEY_WEBPAGES, DEFAULT_WEBPAGES);
	}

	public final int getDbSize() {
		return getInt(KEY_DBSIZE, 100);
	}

	public final void setPingFlag(boolean val) {
		put(KEY_PING_FLAG, val);
	}

	public final void setHttpingFlag(boolean val) {
		put(KEY_HTTPING_FLAG, val);
	}

	public final String[] getUrls() {
		return getStringArray(KEY_URLS, DEFAULT_URLS);
	}

	public final String getPingHttpUrl() {
		return getString(KEY_PING_HTTP_URL, "http://www.google.com/favicon.ico");
	}

	public final void setUploadFlag(boolean val) {
		put(KEY_UPLOAD_FLAG, val);
	}

	public final String getPingIcmpUrl() {
		return getString(KEY_PING_ICMP_URL, "www.google.com");
	}

	public final void setDownloadFlag(boolean val) {
		put(KEY_DOWNLOAD_FLAG, val);
	}
	
	public final void setStoreToDbFlag(boolean val) {
	    put(KEY_STORE_TO_DB_FLAG, val);
    }
}
