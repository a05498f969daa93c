package com.tm.notification;

import com.tm.resources.StringIds;
import com.tm.usage.UsageActivity;

/**
 * Base for the data, voice and SMS limits. Tapping the notification opens UsageActivity.
 */
public class LimitNotificationData extends NotificationData {
	int customDays;

	LimitNotificationData() {
		customDays = 1;
		targetClass = UsageActivity.class;
	}

	/**
	 * Ids group by period: 1/5/9 daily, 2/6/10 monthly, 3/7/11 weekly, 4/8/12 custom. For example,
	 * customDays 14 gives "14 " plus the custom text. Any other id gives "".
	 */
	final String getTickerText() {
		String returnValue;
		switch (notificationId) {
		case 1:
			// intentionally no break
		case 5:
			// intentionally no break
		case 9:
			returnValue = resources
					.getString(StringIds.radioopt_traffic_ticker_dailylimit);
			break;
		case 2:
			// intentionally no break
		case 6:
			// intentionally no break
		case 10:
			returnValue = resources
					.getString(StringIds.radioopt_traffic_ticker_monthlylimit);
			break;
		case 3:
			// intentionally no break
		case 7:
			// intentionally no break
		case 11:
			returnValue = resources
					.getString(StringIds.radioopt_traffic_ticker_weeklylimit);
			break;
		case 4:
			// intentionally no break
		case 8:
			// intentionally no break
		case 12:
			returnValue = customDays
					+ " "
					+ resources
							.getString(StringIds.radioopt_traffic_ticker_customlimit);
			break;
		default:
			returnValue = "";
		}
		return returnValue;
	}
}
