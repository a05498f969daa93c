/*
 * Sets the title and text of an SMS-count notification for types 9 to 12 (day, month, week,
 * custom), from the stored limit and the SMS warning percentage.
 */
package com.tm.notification;

import com.tm.resources.StringIds;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;

public final class SmsLimitNotification extends LimitNotificationData {
	SmsLimitNotification(int notificationId, long monthlyTraffic) {
		long l = 0;
		this.notificationId = notificationId;
		customDays = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_SMS", 0);
		switch (this.notificationId) {

		case 9:
			l = PrefStore.getLong2("PREF_SMSLIMIT_DAY", 0);
			break;
		case 10:
			l = PrefStore.getLong2("PREF_SMSLIMIT_MONTH", 0);
			break;
		case 11:
			l = PrefStore.getLong2("PREF_SMSLIMIT_WEEK", 0);
			break;
		case 12:
			l = PrefStore.getLong2("PREF_SMSLIMIT_CUSTOM", 0);
			break;
		default:
			break;
		}
		long priorWarning = PrefStore.getPriorWarningLimitSms();

		if (monthlyTraffic >= l) {
			title = resources
					.getString(StringIds.radioopt_sms_ticker_title);
			text = monthlyTraffic + " SMS" + " ("
					+ getTickerText() + ");";
		} else {
			// Example: limit 100 at warning 90 gives 90.0, so 95 SMS warns. With no stored limit l
			// is 0 and the reached branch runs instead.
			if (monthlyTraffic >= l * priorWarning * 0.01d) {
				title = "SMS Limit Warning";
				text = monthlyTraffic + " SMS" + " ("
						+ priorWarning + "% " + getTickerText()
						+ ");";
			}
		}
	}

	@Override
	final boolean shouldPlaySound() {
		return TmPreferences.isSmsLimitPlaySound();
	}
}
