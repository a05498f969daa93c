package com.tm.prefs.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.engineering.callgen.CallGenState;

/**
 * Convenience accessors for the values stored in the view preferences
 * file ({@link SharedPreferences}).
 */
public final class TmPreferences {

	/**
	 * Opened on every call from the mediator's context in private mode, so only this app can read
	 * the file. Every accessor below reads or writes this one file.
	 */
	public static SharedPreferences getPrefs() {
		return CoreMediator.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	
	/**
	 * @return whether the video test is enabled
	 */
	public static boolean isVideoTestEnabled() {
		// Video test and automatic speed test opt-in default to off. Website and speed tests
		// default to on until a value is stored.
		return getBoolean(PREF_SET_ENABLE_VIDEOTEST, false);
	}

	/**
	 * @return whether the website test is enabled
	 */
	public static boolean isWebsiteTestEnabled() {
		return getBoolean(PREF_SET_ENABLE_WEBSITETEST, true);
	}

	/**
	 * @return whether the user opted in to automatic speed tests
	 */
	public static boolean isAutoSpeedTestOptIn() {
		return getBoolean(PREF_SET_AUTO_ST_OPT_IN, false);
	}

	/**
	 * @return whether the speed test is enabled
	 */
	public static boolean isSpeedTestEnabled() {
		return getBoolean(PREF_SET_ENABLE_SPEEDTEST, true);
	}
	
	private static boolean getBoolean(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}

	private static void putBoolean(String key, boolean value) {
		final SharedPreferences.Editor prefEditor = getPrefs().edit();
		prefEditor.putBoolean(key, value);
		// commit() writes to disk synchronously before returning. Each setter writes exactly one
		// key, so calling two setters makes two separate writes.
		prefEditor.commit();
	}
	
	private static void putLong(String key, long value) {
		final SharedPreferences.Editor prefEditor = getPrefs().edit();
		prefEditor.putLong(key, value);
		prefEditor.commit();
	}

	private static long getLong(String key) {
		// A missing long key reads as 0, so an unset timestamp or duration looks the same as a
		// stored 0.
		return getPrefs().getLong(key, 0);
	}

	
	/**
	 * @param enable whether to enable the video test 
	 */
	public static void setEnableVideoTest(boolean enable) {
		putBoolean(PREF_SET_ENABLE_VIDEOTEST, enable);
	}

	/**
	 * @param optIn whether the user opted in to automatic speed tests
	 */
	public static void setAutoSpeedTestOptIn(boolean optIn) {
		putBoolean(PREF_SET_AUTO_ST_OPT_IN, optIn);
	}

	/**
	 * @param enable whether to enable the speed test
	 */
	public static void setEnableSpeedTest(boolean enable) {
		putBoolean(PREF_SET_ENABLE_SPEEDTEST, enable);
	}

	/**
	 * @param enable whether to enable the website test
	 */
	public static void setEnableWebsiteTest(boolean enable) {
		putBoolean(PREF_SET_ENABLE_WEBSITETEST, enable);
	}


	/**
	 * @return the timestamp when the FAQ update was checked last
	 */
	public static long getLastFaqRequestTs() {
		return getLong(KEY_LAST_FAQ_REQUEST_TS);
	}
	/**
	 * @param timeStamp
	 */
	public static void setLastFaqRequestTs(long timeStamp) {
		putLong(KEY_LAST_FAQ_REQUEST_TS, timeStamp);
	}
	
	/**
	 * @return the last locale for which the FAQs were loaded
	 */
	public static String getLastKnownLocaleForFaqs() {
		// An empty string means no locale has been stored yet.
		return getString(KEY_LAST_KNOWN_LOCALE_FOR_FAQS, "");
	}
	private static String getString(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}
	
	/**
	 * @param localeString
	 */
	public static void setLastKnownLocaleForFaqs(String localeString) {
		putString(KEY_LAST_KNOWN_LOCALE_FOR_FAQS, localeString);
	}
	
	private static void putString(String key, String value) {
		final SharedPreferences.Editor prefEditor = getPrefs().edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	
	/**
	 * @return the timestamp when the privacy statement update was checked last
	 */
	public static long getLastPrivacyRequestTs() {
		return getLong(KEY_LAST_PRIVACY_REQUEST_TS);
	}
	
	/**
	 * @param timeStamp
	 */
	public static void setLastPrivacyRequestTs(long timeStamp) {
		putLong(KEY_LAST_PRIVACY_REQUEST_TS, timeStamp);
	}

	/**
	 * @return the last locale for which the privacy statement was loaded
	 */
	public static String getLastKnownLocaleForPrivacy() {
		return getString(KEY_LAST_KNOWN_LOCALE_FOR_PRIVACY, "");
	}
	
	/**
	 * @param localeString
	 */
	public static void setLastKnownLocaleForPrivacy(String localeString) {
		putString(KEY_LAST_KNOWN_LOCALE_FOR_PRIVACY, localeString);
	}
	
	/**
	 * Call generation: the stored MT MSISDN.
	 * 
	 * @return the MT MSISDN
	 */
	public static String getCallGenMtMsisdn() {
		return getString(KEY_CALL_GEN_MT_MSISDN, "");
	}

	/**
	 * Call generation: stores the MT MSISDN.
	 * 
	 * @param callGenMtMsisdn the MT MSISDN
	 */
	public static void setCallGenMtMsisdn(String callGenMtMsisdn) {
		putString(KEY_CALL_GEN_MT_MSISDN, callGenMtMsisdn);
	}

	/**
	 * Call generation: the stored MO MSISDN.
	 * 
	 * @return the msisdn of the mobile originated call
	 */
	public static String getCallGenMoMsisdn() {
		return getString(KEY_CALL_GEN_MO_MSISDN, "");
	}

	/**
	 * Call generation: stores the MO MSISDN.
	 * 
	 * @param callGenMoMsisdn of the mobile originated call
	 */
	public static void setCallGenMoMsisdn(String callGenMoMsisdn) {
		putString(KEY_CALL_GEN_MO_MSISDN, callGenMoMsisdn);
	}
	
	/**
	 * Call generation: the stored duration of the mobile originated call.
	 * 
	 * @return the duration, 0 if none is stored
	 */
	public static long getCallGenMoDuration() {
		return getLong(KEY_CALL_GEN_MO_DUR);
	}

	/**
	 * Call generation: stores the duration of the mobile originated call.
	 * 
	 * @param callGenMoDuration the duration
	 */
	public static void setCallGenMoDuration(long callGenMoDuration) {
		putLong(KEY_CALL_GEN_MO_DUR, callGenMoDuration);
	}

	/**
	 * Call generation: the stored interval of the mobile originated call.
	 * 
	 * @return the interval, 0 if none is stored
	 */
	public static long getCallGenMoInterval() {
		return getLong(KEY_CALL_GEN_MO_INTERVAL);
	}
	
	/**
	 * @param callGenMoInterval
	 */
	public static void setCallGenMoInterval(long callGenMoInterval) {
		putLong(KEY_CALL_GEN_MO_INTERVAL, callGenMoInterval);
	}
	
	/**
	 * Stored index of the default call generator state.
	 */
	private static final int CALL_GEN_STATE_STANDBY = 0;
	
	/**
	 * Call Generation: Set the state of the call generator; it is stored as
	 * a zero based index.
	 * @param state of the call generator
	 */
	public static void setCallGenState(int state) {
		// Stores state - 1, so a state of 1 is saved as index 0. Passing 0 would store -1, which
		// getCallGenState cannot use as an array index.
		putInt(KEY_CALL_GEN_STATE, state-1);
	}
	
	private static void putInt(String key, int value) {
		final SharedPreferences.Editor prefEditor = getPrefs().edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
	
	/**
	 * @return the current state of the call generator
	 */
	public static int getCallGenState() {
		// Turns the stored zero based index back into an element of CallGenState.states(). With
		// nothing stored, index 0 is used. A stored index outside that array throws.
		return CallGenState.states()[getInt(KEY_CALL_GEN_STATE, CALL_GEN_STATE_STANDBY)];
	}
	
	private static int getInt(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}
	
	/**
	 * Renaming this file hides every value already stored under the old name.
	 */
	private static final String PREF_FILE_NAME = "tm_view_prefs";

	/** Key which defines the refresh interval for the network statistics */
	private static final String KEY_NET_STATS_REFRESH_INTERVAL = "KEY_NET_STATS_REFRESH_INTERVAL";

	/** Key which defines the selection for the network statistics */
	private static final String KEY_NET_STATS_SELECTION = "KEY_NET_STATS_SELECTION";

	/** Flag of last speed test trigger */
	private static final String KEY_SPEEDTEST_TRIGGER = "KEY_SPEEDTEST_TRIGGER";

	/**
	 * references speed page; this and the custom page live in the PrefStore file, where the
	 * settings screen's website picker and PrefStore.initDefaults keep them
	 */
	private static final String KEY_SPEEDTEST_REFERENCEPAGE = "KEY_SPEEDTEST_REFERENCEPAGE";

	/** customPage speed page */
	private static final String KEY_SPEEDTEST_CUSTOMPAGE = "KEY_SPEEDTEST_CUSTOMPAGE";

	private static final String KEY_SHOW_WHATS_NEW = "KEY_SHOW_WHATS_NEW";
	
	private static final String KEY_WIZZARD_SHOW = "KEY_WIZZARD_SHOW";
	private static final String KEY_RATING_DONE = "KEY_RATING_DONE";
	
	private static final String KEY_RATING_COUNT = "KEY_RATING_COUNT";
	
	private static final String KEY_PROMOTIONAL_COUNT = "KEY_PROMOTIONAL_COUNT";
	
	/**
	 * These strings are the names stored on disk. Changing one makes the value already saved under
	 * it unreachable.
	 */
	private static final String KEY_LAST_FAQ_REQUEST_TS = "KEY_LAST_FAQ_REQUEST_TS";
	private static final String KEY_LAST_KNOWN_LOCALE_FOR_FAQS = "KEY_LAST_KNOWN_LOCALE_FOR_FAQS";
	private static final String KEY_LAST_PRIVACY_REQUEST_TS = "KEY_LAST_PRIVACY_REQUEST_TS";
	private static final String KEY_LAST_KNOWN_LOCALE_FOR_PRIVACY = "KEY_LAST_KNOWN_LOCALE_FOR_PRIVACY";

	private static final String KEY_CALL_GEN_MT_MSISDN = "KEY_CALL_GEN_MT_MSISDN";
	private static final String KEY_CALL_GEN_MO_MSISDN = "KEY_CALL_GEN_MO_MSISDN";
	private static final String KEY_CALL_GEN_MO_INTERVAL = "KEY_CALL_GEN_MO_INTERVAL";
	private static final String KEY_CALL_GEN_MO_DUR = "KEY_CALL_GEN_MO_DUR";
	private static final String KEY_CALL_GEN_STATE = "KEY_CALL_GEN_STATE";
	
	private static final String KEY_SW_TIME_VIEW_STATE = "KEY_SW_TIME_VIEW_STATE";
	private static final String KEY_SW_USAGE_VIEW_STATE = "KEY_SW_USAGE_VIEW_STATE";
	private static final String KEY_SW_ALARM_VIEW_STATE = "KEY_SW_ALARM_VIEW_STATE";

	private static final String PREF_SET_ENABLE_VIDEOTEST = "PREF_SET_ENABLE_VIDEOTEST";
	private static final String PREF_SET_ENABLE_WEBSITETEST = "PREF_SET_ENABLE_WEBSITETEST";
	private static final String PREF_SET_ENABLE_SPEEDTEST = "PREF_SET_ENABLE_SPEEDTEST";
	private static final String PREF_SET_AUTO_ST_OPT_IN = "PREF_SET_AUTO_ST_OPT_IN";
	private static final String PREF_SET_ENABLE_NET_STATS = "PREF_SET_ENABLE_NET_STATS";
	private static final String PREF_SET_ENABLE_CALL_GEN = "PREF_SET_ENABLE_CALL_GEN";
	private static final String PREF_SET_ENABLE_AUTO_SPEED = "PREF_SET_ENABLE_AUTO_SPEED";
	private static final String PREFKEY_DATA_LIMIT_PLAY_SOUND = "PREFKEY_DATA_LIMIT_PLAY_SOUND";
	private static final String PREFKEY_VOICE_LIMIT_PLAY_SOUND = "PREFKEY_VOICE_LIMIT_PLAY_SOUND";
	private static final String PREFKEY_SMS_LIMIT_PLAY_SOUND = "PREFKEY_SMS_LIMIT_PLAY_SOUND";

	/**
	 * @return the refresh interval of the network statistics, default being 10000
	 */
	public static int getNetStatsRefreshInterval() {
		// 10000 is returned only while no interval has been stored.
		return getInt(KEY_NET_STATS_REFRESH_INTERVAL, 10000);
	}

	/**
	 * @param intervalInMillis
	 *            to be set
	 */
	public static void setNetStatsRefreshInterval(int intervalInMillis) {
		putInt(KEY_NET_STATS_REFRESH_INTERVAL, intervalInMillis);
	}

	/**
	 * @return the selection for the network statistics
	 */
	public static int getNetStatsSelection() {
		return getInt(KEY_NET_STATS_SELECTION, 0);
	}

	/**
	 * @param selection
	 *            to be set
	 */
	public static void setNetStatsSelection(int selection) {
		putInt(KEY_NET_STATS_SELECTION, selection);
	}

	/**
	 * @return whether Net Stats is active
	 */
	public static boolean isEnableNetStats() {
		return getBoolean(PREF_SET_ENABLE_NET_STATS, false);
	}
	
	/**
	 * @param value true to activate Net Stats
	 */
	public static void setEnableNetStats(boolean value) {
		putBoolean(PREF_SET_ENABLE_NET_STATS, value);
	}
	
	/**
	 * @return whether CallGen is active
	 */
	public static boolean isEnableCallGen() {
		return getBoolean(PREF_SET_ENABLE_CALL_GEN, false);
	}
	
	/**
	 * @param enable true to activate CallGen
	 */
	public static void setEnableCallGen(boolean enable) {
		putBoolean(PREF_SET_ENABLE_CALL_GEN, enable);
	}
	
	/**
	 * @return whether auto speed is active
	 */
	public static boolean isEnableAutoSpeed() {
		return getBoolean(PREF_SET_ENABLE_AUTO_SPEED, false);
	}
	
	/**
	 * @param enable true to activate Automatic Speed Tests
	 */
	public static void setEnableAutoSpeed(boolean enable) {
		putBoolean(PREF_SET_ENABLE_AUTO_SPEED, enable);
	}
	
	/**
	 * @return the Trigger to start the last speed test
	 */
	public static int getSpeedTestTrigger() {
		// The trigger is stored as text and parsed back, with "-1" when nothing is stored.
		// Integer.valueOf throws NumberFormatException if the stored text is not a number.
		return Integer.valueOf(getString(KEY_SPEEDTEST_TRIGGER, "-1"));
	}
	
	/**
	 * @param trigger
	 *             numeric identifier of the trigger
	 */
	public static void setSpeedTestTrigger(int trigger) {
		// Must stay a string write, because the getter reads this key with getString.
		putString(KEY_SPEEDTEST_TRIGGER, String.valueOf(trigger));
	}

	/**
	 * @return the reference page for the speed test 
	 */
	public static int getSpeedTestReferencePage() {
		// Uses the same text encoding as the trigger, and returns 0 when nothing is stored.
		return Integer.valueOf(PrefStore.getString2(KEY_SPEEDTEST_REFERENCEPAGE, "0"));
	}
	
	/**
	 * @param referencePage
	 *             numeric identifier of the reference page
	 */
	public static void setSpeedTestReferencePage(int referencePage) {
		PrefStore.putString(KEY_SPEEDTEST_REFERENCEPAGE, String.valueOf(referencePage));
	}

	/**
	 * @return the custom page for the speed test 
	 */
	public static String getSpeedTestCustomPage() {
		// The default is a single space, not an empty string. Code that checks for an unset page
		// has to test for that value.
		return PrefStore.getString2(KEY_SPEEDTEST_CUSTOMPAGE, " ");
	}
	
	/**
	 * @param customPage
	 *             custom page for the speed test
	 */
	public static void setSpeedTestCustomPage(String customPage) {
		PrefStore.putString(KEY_SPEEDTEST_CUSTOMPAGE, customPage);
	}

	/**
	 * @return if the wizard is to be shown
	 */
	public static boolean isWizardShow() {
		return getBoolean(KEY_WIZZARD_SHOW, false);
	}
	
	/**
	 * @param isShow
	 */
	public static void setWizardShow(boolean isShow){
		putBoolean(KEY_WIZZARD_SHOW,isShow);
	}
	/**
	 * @return if the rating is done
	 */
	public static boolean isRatingDone() {
		return getBoolean(KEY_RATING_DONE, false);
	}
	/**
	 * marks the rating as done
	 */
	public static void markRatingDone() {
		putBoolean(KEY_RATING_DONE, true);
}	
	
	/**
	 * @return the incremented RatingCount
	 */
	public static int incrementRatingCount(){
		// With no stored count the base is 1, so the first call stores and returns 2, and the next
		// returns 3. The read and the write are separate steps.
		int ratingCount = getInt(KEY_RATING_COUNT, 1)+1;
		putInt(KEY_RATING_COUNT,ratingCount);
		return ratingCount;
	}
	
	/**
	 * @return the incremented PromotionalCount
	 */
	public static int incrementPromotionalCount(){
		// Counts the same way as the rating count: the first call returns 2.
		int promotionalCount = getInt(KEY_PROMOTIONAL_COUNT, 1)+1;
		putInt(KEY_PROMOTIONAL_COUNT,promotionalCount);
		return promotionalCount;
	}
	
	/**
	 * @return if the "what's new" dialog is enabled
	 */
	public static boolean isShowWhatsNew() {
		return getBoolean(KEY_SHOW_WHATS_NEW, false);
	}

	/**
	 * @param isShow
	 */
	public static void setShowWhatsNew(boolean isShow) {
		putBoolean(KEY_SHOW_WHATS_NEW, isShow);
	}

	/**
	 * @return Look in the corresponding preference
	 */
	public static boolean isDataLimitPlaySound() {
		// Limit sounds for data, voice and sms default to on until the user turns them off.
		return getBoolean(PREFKEY_DATA_LIMIT_PLAY_SOUND, true);
	}

	/**
	 * @param enable
	 *            the preference
	 */
	public static void setDataLimitPlaySound(boolean enable) {
		putBoolean(PREFKEY_DATA_LIMIT_PLAY_SOUND, enable);
	}

	/**
	 * @return Look in the corresponding preference
	 */
	public static boolean isVoiceLimitPlaySound() {
		return getBoolean(PREFKEY_VOICE_LIMIT_PLAY_SOUND, true);
	}

	/**
	 * @param enable
	 *            the preference
	 */
	public static void setVoiceLimitPlaySound(boolean enable) {
		putBoolean(PREFKEY_VOICE_LIMIT_PLAY_SOUND, enable);
	}

	/**
	 * @return Look in the corresponding preference
	 */
	public static boolean isSmsLimitPlaySound() {
		return getBoolean(PREFKEY_SMS_LIMIT_PLAY_SOUND, true);
	}

	/**
	 * @param enable
	 *            the preference
	 */
	public static void setSmsLimitPlaySound(boolean enable) {
		putBoolean(PREFKEY_SMS_LIMIT_PLAY_SOUND, enable);
	}

	/**
	 * @return the stored state of the time view switch
	 */
	public static boolean isSwTimeViewState() {
		// The view switch states all default to off.
		return getBoolean(KEY_SW_TIME_VIEW_STATE, false);		
	}

	/**
	 * @param viewState
	 *            state of the time view switch
	 */
	public static void setSwTimeViewState(boolean viewState) {
		putBoolean(KEY_SW_TIME_VIEW_STATE, viewState);
	}

	/**
	 * @return the stored state of the usage view switch
	 */
	public static boolean isSwUsageViewState() {
		return getBoolean(KEY_SW_USAGE_VIEW_STATE, false);		
	}
	
	/**
	 * @param viewState
	 *            state of the usage view switch
	 */
	public static void setSwUsageViewState(boolean viewState) {
		putBoolean(KEY_SW_USAGE_VIEW_STATE, viewState);
	}
	
	/**
	 * @return the stored state of the alarm view switch
	 */
	public static boolean isSwAlarmViewState() {
		return getBoolean(KEY_SW_ALARM_VIEW_STATE, false);	
	}
	
	/**
	 * @param value {@link Boolean}
	 */
	public static void setSwAlarmViewState(boolean value) {
		putBoolean(KEY_SW_ALARM_VIEW_STATE, value);
	}
}
