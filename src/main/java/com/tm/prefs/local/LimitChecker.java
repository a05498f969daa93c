package com.tm.prefs.local;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

/**
 * Notifies the monitor for every sms, voice and traffic limit that is enabled.
 */
public final class LimitChecker {
	/**
	 * The engine is fetched once, when the checker is built. If it is null then, every check below
	 * does nothing for the life of this instance.
	 */
	private NetworkMonitor monitor = CoreMediator.getEngine();

	/**
	 * checks all traffic limits
	 */
	public final void checkTrafficLimits() {
		// Runs in the order month, week, day, custom. Each check reads its own flag, so a disabled
		// limit does not stop the others from running.
		this.checkTrafficMonthLimit();
		this.checkTrafficWeekLimit();
		this.checkTrafficDayLimit();
		this.checkTrafficCustomLimit();
	}

	/**
	 * checks all voice limits
	 */
	public final void checkVoiceLimits() {
		this.checkVoiceMonthLimit();
		this.checkVoiceWeekLimit();
		this.checkVoiceDayLimit();
		this.checkVoiceCustomLimit();
	}

	/**
	 * checks all sms limits
	 */
	public final void checkSmsLimits() {
		this.checkSmsMonthLimit();
		this.checkSmsWeekLimit();
		this.checkSmsDayLimit();
		this.checkSmsCustomLimit();
	}

	///////// SMS Limits

	/**
	 * checks sms monthly limit
	 */
	public final void checkSmsMonthLimit() {
		// A missing preference counts as enabled because the default is true. The same default
		// applies to every limit check in this class.
		if (PrefStore.getBoolean2("PREF_SMSLIMIT_MONTH_ENABLED", true)) {
			// A null monitor skips the call without failing. Every check in this class follows the
			// same rule.
			if (null != monitor) {
				monitor.startWifiRecording();
			}
		}
	}

	/**
	 * checks sms weekly limit
	 */
	public final void checkSmsWeekLimit() {
		if (PrefStore.getBoolean2("PREF_SMSLIMIT_WEEK_ENABLED", true)) {
			if (null != monitor) {
				monitor.stopWifiRecording();
			}
		}
	}

	/**
	 * checks sms daily limit
	 */
	public final void checkSmsDayLimit() {
		if (PrefStore.getBoolean2("PREF_SMSLIMIT_DAY_ENABLED", true)) {
			if (null != monitor) {
				monitor.startRecording();
			}
		}
	}

	/**
	 * checks sms custom limit
	 */
	public final void checkSmsCustomLimit() {
		if (PrefStore.getBoolean2("PREF_SMSLIMIT_CUSTOM_ENABLED", true)) {
			if (null != monitor) {
				monitor.stopRecording();
			}
		}
	}

	////////// Phone Limits

	/**
	 * checks phone monthly limit
	 */
	public final void checkVoiceMonthLimit() {
		if (PrefStore.getBoolean2("PREF_VOICELIMIT_MONTH_ENABLED", true)) {
			if (null != monitor) {
				monitor.startCounting();
			}
		}
	}

	/**
	 * checks phone weekly limit
	 */
	public final void checkVoiceWeekLimit() {
		if (PrefStore.getBoolean2("PREF_VOICELIMIT_WEEK_ENABLED", true)) {
			if (null != monitor) {
				monitor.stopCounting();
			}
		}
	}

	/**
	 *  checks phone daily limit
	 */
	public final void checkVoiceDayLimit() {
		if (PrefStore.getBoolean2("PREF_VOICELIMIT_DAY_ENABLED", true)) {
			if (null != monitor) {
				monitor.stopAltCounting();
			}
		}
	}

	/**
	 * checks phone custom limit
	 */
	public final void checkVoiceCustomLimit() {
		if (PrefStore.getBoolean2("PREF_VOICELIMIT_CUSTOM_ENABLED", true)) {
			if (null != monitor) {
				monitor.stopCustomCounting();
			}
		}
	}

	///////////// Traffic Limits

	/**
	 * checks traffic monthly limit
	 */
	public final void checkTrafficMonthLimit() {
		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_MONTH_ENABLED", true)) {
			if (null != monitor) {
				monitor.resetTrafficMonthLimit();
			}
		}
	}

	/**
	 * checks traffic weekly limit
	 */
	public final void checkTrafficWeekLimit() {
		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_WEEK_ENABLED", true)) {
			if (null != monitor) {
				monitor.resetTrafficWeekLimit();
			}
		}
	}

	/**
	 * checks traffic daily limit
	 */
	public final void checkTrafficDayLimit() {
		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_DAY_ENABLED", true)) {
			if (null != monitor) {
				monitor.resetTrafficDayLimit();
			}
		}
	}

	/**
	 * checks traffic custom limit
	 */
	public final void checkTrafficCustomLimit() {
		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", true)) {
			if (null != monitor) {
				monitor.resetTrafficCustomLimit();
			}
		}
	}

}
