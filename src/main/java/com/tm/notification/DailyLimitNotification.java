/*
 * Sets the title and text of a data-traffic notification for limit types 1 to 4 (day, month, week,
 * custom). The constructor reads the matching stored limit and the data warning percentage, then
 * picks the reached or the near-limit wording for NotificationDispatcher to post.
 */
package com.tm.notification;

import com.tm.database.CodecUtils;
import com.tm.resources.StringIds;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;

public final class DailyLimitNotification extends LimitNotificationData {
	DailyLimitNotification(int type, long monthlyTraffic) {
		long l = 0L;

		notificationId = type;
		customDays = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 0);
		// For any other type, or when no limit is stored, l stays 0, so any non-negative usage
		// takes the reached branch.
		switch (notificationId) {
		case 1:
			l = PrefStore.getLong2("PREF_TRAFFICLIMIT_DAY", 0);
			break;

		case 2:
			l = PrefStore.getLong2("PREF_TRAFFICLIMIT_MONTH", 0);
			break;

		case 3:
			l = PrefStore.getLong2("PREF_TRAFFICLIMIT_WEEK", 0);
			break;

		case 4:
			l = PrefStore.getLong2("PREF_TRAFFICLIMIT_CUSTOM", 0);
			break;

		default:
			break;
		}
		// The data limits' own warning percentage; voice and SMS have theirs.
		long priorWarning = PrefStore.getPriorWarningLimitData();

		if (monthlyTraffic >= l) {
			title = resources
					.getString(StringIds.radioopt_traffic_ticker_title);
			text = (new StringBuilder()).append(
					CodecUtils.formatDefault(monthlyTraffic)).append(" (")
					.append(getTickerText()).append(");").toString();
		} else if (monthlyTraffic >= (priorWarning * l) * 0.01D) {
			title = resources
					.getString(StringIds.radioopt_traffic_ticker_limit_near);
			text = (new StringBuilder()).append(
					CodecUtils.formatDefault(monthlyTraffic)).append(" (")
					.append(priorWarning).append("% ").append(getTickerText())
					.append(");").toString();
		}
	}

	@Override
	final boolean shouldPlaySound() {
		return TmPreferences.isDataLimitPlaySound();
	}
}
