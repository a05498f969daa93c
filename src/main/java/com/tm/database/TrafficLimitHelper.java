package com.tm.database;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.prefs.local.PrefStore;
import com.tm.traffic.TrafficTotals;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Helper class to process traffic statistics related with limits
 */
public final class TrafficLimitHelper
{
	/**
	 * time Span provider
	 */
	private static TimeSpan defaultProvider = new SystemClock2();

	/**
	 * @param steps
	 *            consumed traffic
	 * @param limit
	 *            traffic limit
	 * @param lastReached
	 *            stored marker of the reached limit, -1 if not reached
	 * @param step
	 *            limit type to return
	 *
	 * @return step if the prior warning was reached for the first time, 0 otherwise
	 */
	private static int adjustReachedFlag(long steps, long limit, long lastReached, final int step) {
		// The warning level is a percentage of the limit. With limit 1000 bytes and level 80, it
		// fires from 800 bytes consumed. It fires only while the warning is enabled and the
		// period's marker is still -1.
		final int warningLimit = PrefStore
				.getPriorWarningLimitData();
		if ((warningLimit > 0)
				&& (PrefStore.isPriorWarningDataEnabled())
				&& (steps >= limit * ((float) warningLimit * 0.01))
				&& (lastReached == -1)) {
			// prior warning reached, no more prior warning notifications
			PrefStore.setPriorWarningDataEnabled(false);
		} else {
			// Any failed condition, including a warning level of 0 or less, yields no notification
			// type.
			return 0;
		}
		// The caller's own limit type is returned, so a prior warning and an exceeded limit report
		// the same type.
		return step;
	}

	/**
	 * @param between
	 *            TreeMap to search key in
	 * @param start
	 *            start key
	 * @param end
	 *            end key
	 * @return list with keys between start and end (including) in TreeMap
	 */
	public static Set getKeysBetweenDays(
			final TreeMap between, final int start, final int end, Calendar relative){
		// subMap excludes its upper bound, hence keys[1] + 1 to include the end key.
		final int[] keys = TimeUtils.getPeriodDayKeys(start, end, relative);

		final Set keysForDay;
		// A start key above the end key means the period wraps past the highest key. For example,
		// start 360 and end 5 give the keys from 360 upward plus those up to 5.
		if (keys[0] <= keys[1]) {
			keysForDay = between.subMap(keys[0], keys[1] + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(keys[1] + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(keys[0])
					.keySet());
		}
		return keysForDay;
	}

	/**
	 * @param between
	 *            TreeMap to search keys in
	 * @param start
	 *            start day
	 *
	 * @return keys of the period in TreeMap
	 */
	public static Set getKeysForStartDay(
			final TreeMap between, final int start, Calendar relative){
		// Same inclusive and wrap-around handling as getKeysBetweenDays, with the range from
		// TimeUtils.getMonthDayKeys.
		final int[] keys = TimeUtils.getMonthDayKeys(start, relative);

		final Set keysForDay;
		if (keys[0] <= keys[1]) {
			keysForDay = between.subMap(keys[0], keys[1] + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(keys[1] + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(keys[0])
					.keySet());
		}
		return keysForDay;
	}

	/**
	 * @param between
	 *            TreeMap to search keys in
	 * @param current
	 *            start time
	 * @return keys of the next 30 days in TreeMap
	 */
	public static Set getKeysForNext30Days(
			final TreeMap between, final long current, Calendar relative)
	{
		final int startKey;
		final int endKey;

		// The passed calendar is modified and is left 30 days after current.
		relative.setTimeInMillis(current);
		startKey = relative.get(Calendar.DAY_OF_YEAR);
		relative.add(Calendar.DAY_OF_YEAR, 30);
		// Day-of-year keys wrap at the year end. From December 15 of a non-leap year (day 349) the
		// end is January 14 (day 14), so keys at or above 349 and at or below 14 are taken.
		endKey = relative.get(Calendar.DAY_OF_YEAR);

		final Set keysForDay;
		if (startKey <= endKey) {
			keysForDay = between.subMap(startKey, endKey + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(endKey + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(startKey).keySet());
		}

		return keysForDay;
	}

	/**
	 * Verify and apply limits, defined by user
	 *
	 * @param type
	 *            type of limit to use
	 * @param internet
	 *            if real internet traffic
	 */
    public static void applyTrafficLimits(final int type, final boolean internet) {
    	// Type 4 is never evaluated. The handled types are 2 day, 1 week, 0 month and 3 custom.
    	if (type == 4) {
			return;
		}

		// get the limit and consumed traffic
		final TrafficTotals traffic = TrafficStatsUtil.getTrafficDelta(type, internet);
		// Without a delta no limit state is touched and nothing is notified.
		if (traffic == null) {
			return;
		}

		// Listeners are told only if a branch sets both a positive consumption and a limit type.
		long notificationConsumed = 0;
		int notificationLimitType = 0;
		switch (type) {
		case 2: {
			// day
			final boolean limitEnabled = PrefStore.getBoolean2(
					"PREF_TRAFFICLIMIT_DAY_ENABLED", false);
			final long limit = PrefStore.getLong2(
					"PREF_TRAFFICLIMIT_DAY", 0);
			int limitReached = PrefStore.getInt2(
					"PREF_TRAFFICLIMIT_DAY_REACHED", -1);

			// if at least a limit was set
			if (limitEnabled && limit > 0) {
				// calculate the consumed traffic
				final long consumed = traffic.rxBytes + traffic.txBytes;
				// set default notification to prior
				notificationLimitType = adjustReachedFlag(consumed, limit, limitReached,
						1);
				// The hard limit notifies once per period, since any marker other than -1
				// suppresses it. Here the marker is the day of month, 1 to 31.
				if ((consumed > limit) && (limitReached == -1)) {
					notificationLimitType = 1;

					// calculate day of month
					final Calendar cal = Calendar.getInstance();
					final int currentDay = cal.get(Calendar.DAY_OF_MONTH);
					final long ts = cal.getTimeInMillis();
					// The local marker is updated so the reset check below sees today's value and
					// does not clear it at once.
					limitReached = currentDay;
					// set day when limit belongs to
					PrefStore.setTrafficLimitDayReached(currentDay);
					PrefStore.setTrafficLimitDayTs(ts);
				}

				// clear the limit after new day started
				if (limitReached >= 0) {
					final Calendar today = Calendar.getInstance();
					// A stored day that differs from today's day of month clears the marker and
					// re-enables the prior warning.
					if (limitReached != today.get(Calendar.DAY_OF_MONTH)) {
						// reset limit flag on new day
						PrefStore.setTrafficLimitDayReached(-1);
						PrefStore.setTrafficLimitDayTs(-1);
						// enable prior warning, since new day
						PrefStore.setPriorWarningDataEnabled(true);
					}
				}

				// Consumption is passed on whenever the limit is enabled, but a notification still
				// needs a non-zero type.
				notificationConsumed = consumed;
			}
			break;
		}
		case 1: {
			// week
			final boolean limitEnabled = PrefStore.getBoolean2(
					"PREF_TRAFFICLIMIT_WEEK_ENABLED", false);
			final long limit = PrefStore.getLong2(
					"PREF_TRAFFICLIMIT_WEEK", 0);
			int limitReached = PrefStore.getInt2(
					"PREF_TRAFFICLIMIT_WEEK_REACHED", -1);
			final int startDay = PrefStore.getInt2(
					"PREF_STARTDAY_WEEK", 1) + 1;

			// if at least a limit was set
			if (limitEnabled && limit > 0) {
				// calculate the consumed traffic
				final long consumed = traffic.rxBytes + traffic.txBytes;
				// set default notification to prior
				notificationLimitType = adjustReachedFlag(consumed, limit, limitReached,
						3);
				// The marker stored here is a Calendar.WEEK_OF_YEAR value.
				if ((consumed > limit) && (limitReached == -1)) {
					notificationLimitType = 3;

					// calculate day of week based on start day
					final Calendar cal = Calendar.getInstance();
					cal.setFirstDayOfWeek(Calendar.SUNDAY);
					// timestamp is taken before the calendar is adjusted
					final long ts = cal.getTimeInMillis();
					final int currentWeek;
					final int currentDay = cal.get(Calendar.DAY_OF_WEEK);
					if (currentDay < startDay) {
						cal.add(Calendar.WEEK_OF_YEAR, -1);
					}

					currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
					limitReached = currentWeek;

					// set week when limit belongs to
					PrefStore
							.setTrafficLimitWeekReached(currentWeek);
					PrefStore.setTrafficLimitWeekTs(ts);
					// Unlike the day branch, exceeding the week limit also re-enables the prior
					// warning.
					PrefStore.setPriorWarningDataEnabled(true);
				}

				// clear the limit after new week started
				final int currentWeek;
				final Calendar today = Calendar.getInstance();
				today.setFirstDayOfWeek(Calendar.SUNDAY);
				final int currentDay = today.get(Calendar.DAY_OF_WEEK);
				// Days before the start day belong to the week period that began in the previous
				// calendar week. This branch clears the marker even when it is already -1, and
				// does not re-enable the prior warning.
				if (currentDay < startDay) {
					// if we're still in previous week,
					// go back to the previous week
					today.add(Calendar.WEEK_OF_YEAR, -1);
					currentWeek = today.get(Calendar.WEEK_OF_YEAR);
					if (limitReached != currentWeek) {
						PrefStore.setTrafficLimitWeekReached(-1);
						PrefStore.setTrafficLimitWeekTs(-1);
					}
				} else {
					currentWeek = today.get(Calendar.WEEK_OF_YEAR);
					if (limitReached >= 0 && limitReached != currentWeek) {
						PrefStore.setTrafficLimitWeekReached(-1);
						PrefStore.setTrafficLimitWeekTs(-1);
						// enable prior warning, since new week
						PrefStore.setPriorWarningDataEnabled(true);
					}
				}

				notificationConsumed = consumed;
			}
			break;
		}
		case 0: {
			// month
			final boolean limitEnabled = PrefStore.getBoolean2(
					"PREF_TRAFFICLIMIT_MONTH_ENABLED", false);
			final long limit = PrefStore.getLong2(
					"PREF_TRAFFICLIMIT_MONTH", 0);
			int limitReached = PrefStore.getInt2(
					"PREF_TRAFFICLIMIT_MONTH_REACHED", -1);
			final int startDay = PrefStore.getInt2(
					"PREF_STARTDAY_MONTH", 1);

			// if at least a limit was set
			if (limitEnabled && limit > 0) {
				// calculate the consumed traffic
				final long consumed = traffic.rxBytes + traffic.txBytes;
				// set default notification to prior
				notificationLimitType = adjustReachedFlag(consumed, limit, limitReached,
						2);
				// The marker is the zero-based Calendar.MONTH value, 0 to 11, of the month the
				// period started in.
				if ((consumed > limit) && (limitReached == -1)) {
					notificationLimitType = 2;

					// calculate month based on start day
					final Calendar cal = Calendar.getInstance();
					final int currentDay;
					final int currentMonth;
					// timestamp is taken before the calendar is adjusted
					final long ts = cal.getTimeInMillis();
					currentDay = cal.get(Calendar.DAY_OF_MONTH);
					// With start day 15, on March 10 the period began in February, so
					// Calendar.FEBRUARY (1) is stored.
					if (currentDay < startDay) {
						// Calendar rolls the year as needed, so a January day before the start day
						// yields December.
						cal.add(Calendar.MONTH, -1);
					}

					currentMonth = cal.get(Calendar.MONTH);
					limitReached = currentMonth;

					// set month when limit belongs to
					PrefStore.setTrafficLimitMonthReached(currentMonth);
					PrefStore.setTrafficLimitMonthTs(ts);
					PrefStore.setPriorWarningDataEnabled(true);
				}

				// clear the limit after new month started
				int currentMonth;
				final Calendar today = Calendar.getInstance();
				final int currentDay = today
						.get(Calendar.DAY_OF_MONTH);
				// Before the start day the current period is the one that began last month. This
				// branch clears the marker without re-enabling the prior warning.
				if (currentDay < startDay) {
					// if we're still in previous month,
					// go back to the previous month
					today.add(Calendar.MONTH, -1);
					currentMonth = today.get(Calendar.MONTH);
					if (limitReached != currentMonth) {
						PrefStore.setTrafficLimitMonthReached(-1);
						PrefStore.setTrafficLimitMonthTs(-1);
					}
				} else {
					currentMonth = today.get(Calendar.MONTH);
					if (limitReached >= 0 && limitReached != currentMonth) {
						PrefStore.setTrafficLimitMonthReached(-1);
						PrefStore.setTrafficLimitMonthTs(-1);
						// enable prior warning, since new month
						PrefStore.setPriorWarningDataEnabled(true);
					}
				}

				notificationConsumed = consumed;
			}
			break;
		}
		case 3: {
			// custom period
			boolean limitEnabled = PrefStore.getBoolean2(
					"PREF_TRAFFICLIMIT_CUSTOM_ENABLED", false);
			long limit = PrefStore.getLong2(
					"PREF_TRAFFICLIMIT_CUSTOM", 0);
			int limitReached = PrefStore.getInt2(
					"PREF_TRAFFICLIMIT_CUSTOM_REACHED", -1);
			// The custom period follows the month logic with its own keys, start day and limit
			// type 4.
			final int startDay = PrefStore.getInt2(
					"PREF_STARTDAY_CUSTOM", 1);

			// if at least a limit was set
			if (limitEnabled && limit > 0) {
				// calculate the consumed traffic
				long consumed = traffic.rxBytes + traffic.txBytes;
				// set default notification to prior
				notificationLimitType = adjustReachedFlag(consumed, limit, limitReached,
						4);
				if ((consumed > limit) && (limitReached == -1)) {
					notificationLimitType = 4;

					// calculate month based on start day
					Calendar cal = Calendar.getInstance();
					int currentDay;
					int currentMonth;
					// timestamp is taken before the calendar is adjusted
					long ts = cal.getTimeInMillis();
					currentDay = cal.get(Calendar.DAY_OF_MONTH);
					if (currentDay < startDay) {
						cal.add(Calendar.MONTH, -1);
					}

					currentMonth = cal.get(Calendar.MONTH);
					limitReached = currentMonth;

					// set month when limit belongs to
					PrefStore.setTrafficLimitCustomReached(currentMonth);
					PrefStore.setTrafficLimitCustomTs(ts);
					PrefStore.setPriorWarningDataEnabled(true);
				}

				// clear the limit after new month started
				int currentMonth;
				Calendar today = Calendar.getInstance();
				int currentDay = today.get(Calendar.DAY_OF_MONTH);
				if (currentDay < startDay) {
					// if we're still in previous month,
					// go back to the previous month
					today.add(Calendar.MONTH, -1);
					currentMonth = today.get(Calendar.MONTH);
					if (limitReached != currentMonth) {
						PrefStore.setTrafficLimitCustomReached(-1);
						PrefStore.setTrafficLimitCustomTs(-1);
					}
				} else {
					currentMonth = today.get(Calendar.MONTH);
					if (limitReached >= 0 && limitReached != currentMonth) {
						PrefStore.setTrafficLimitCustomReached(-1);
						PrefStore.setTrafficLimitCustomTs(-1);
						// enable prior warning, since new month
						PrefStore.setPriorWarningDataEnabled(true);
					}
				}

				notificationConsumed = consumed;
			}
			break;
		}
		// Any other type leaves both notification values at 0, so nothing is notified.
		default: {
			break;
		}
		}

		// as per notification policy criteria
		if ((notificationConsumed > 0) && (notificationLimitType > 0)) {
			// notify listeners about the reached limit
			CoreMediator.getInstance().notifyListeners(notificationConsumed, notificationLimitType);
		}
    }

	/**
	 * @param between
	 *            TreeMap to search keys in
	 * @param start
	 *            start day
	 *
	 * @return keys of the period in TreeMap
	 */
	public static Set getKeysForMonth(
			final TreeMap between, final int start, Calendar relative){
		// Same inclusive and wrap-around handling, with the range from TimeUtils.getWeekDayKeys.
		final int[] keys = TimeUtils.getWeekDayKeys(start, relative);

		final Set keysForDay;
		if (keys[0] <= keys[1]) {
			keysForDay = between.subMap(keys[0], keys[1] + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(keys[1] + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(keys[0])
					.keySet());
		}
		return keysForDay;
	}

	/**
	 * @param between
	 *            TreeMap to search keys in
	 * @param start
	 *            start day
	 *
	 * @return keys of the period in TreeMap
	 */
	public static Set getKeysForWeek(
			final TreeMap between, final int start, Calendar relative){
		// Same inclusive and wrap-around handling, with the range from
		// TimeUtils.getLastMonthDayKeys.
		final int[] keys = TimeUtils.getLastMonthDayKeys(start, relative);

		final Set keysForDay;
		if (keys[0] <= keys[1]) {
			keysForDay = between.subMap(keys[0], keys[1] + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(keys[1] + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(keys[0])
					.keySet());
		}
		return keysForDay;
	}

	/**
	 * @param between
	 *            TreeMap to search keys in
	 * @param start
	 *            start day
	 *
	 * @return keys of the period in TreeMap
	 */
	public static Set getKeysForYear(
			final TreeMap between, final int start, Calendar relative){
		// Same inclusive and wrap-around handling, with the range from
		// TimeUtils.getLastWeekDayKeys.
		final int[] keys = TimeUtils.getLastWeekDayKeys(start, relative);

		final Set keysForDay;
		if (keys[0] <= keys[1]) {
			keysForDay = between.subMap(keys[0], keys[1] + 1).keySet();
		} else {
			keysForDay = new HashSet();
			keysForDay
					.addAll(between.headMap(keys[1] + 1)
							.keySet());
			keysForDay.addAll(between.tailMap(keys[0])
					.keySet());
		}
		return keysForDay;
	}
}
