/*
 * Sets the title and text of a voice-call notification for types 5 to 8 (day, month, week,
 * custom). The stored limit is turned into seconds before comparing, and the usage is shown as a
 * formatted duration.
 */
package com.tm.notification;

import com.tm.database.CodecUtils;
import com.tm.resources.StringIds;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;

public final class VoiceLimitNotification extends LimitNotificationData {
	VoiceLimitNotification(int notificationId, long monthlyTraffic) {
		long l = 0;
		this.notificationId = notificationId;
		// Default 0 replaces the base default of 1, so with nothing stored the custom ticker reads
		// "0 " plus the custom label.
		customDays = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_VOICE", 0);
		switch (notificationId) {
		case 5:
			l = PrefStore.getLong2("PREF_VOICELIMIT_DAY", 0);
			break;

		case 6:
			l = PrefStore.getLong2("PREF_VOICELIMIT_MONTH", 0);
			break;

		case 7:
			l = PrefStore.getLong2("PREF_VOICELIMIT_WEEK", 0);
			break;

		case 8:
			l = PrefStore.getLong2("PREF_VOICELIMIT_CUSTOM", 0);
			break;

		default:
			break;
		}
		// The limits are stored in minutes and the usage arrives in seconds.
		l *= 60;
		long priorWarning = PrefStore.getPriorWarningLimitVoice();

		// A limit of 0, stored or from an unknown type, stays 0 after scaling, so any usage counts
		// as reached.
		if (monthlyTraffic >= l) {
			title = resources
					.getString(StringIds.radioopt_voice_ticker_title);
			text = CodecUtils.formatDuration(monthlyTraffic) + " [hh:mm:ss]"
					+ " (" + getTickerText() + ");";
		} else {
			// Example: limit 60 minutes at 80 percent warns from 2880 seconds. Below that, title and text stay
			// empty.
			if (monthlyTraffic >= l * priorWarning * 0.01d) {
				title = "Voice Limit Warning";
				text = CodecUtils.formatDuration(monthlyTraffic)
						+ " [hh:mm:ss]" + " (" + priorWarning + "% "
						+ getTickerText() + ");";
			}
		}
	}

	@Override
	final boolean shouldPlaySound() {
		return TmPreferences.isVoiceLimitPlaySound();
	}
}
