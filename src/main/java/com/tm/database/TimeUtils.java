package com.tm.database;

import java.util.Calendar;

import com.tm.network.NetworkProvider;

public final class TimeUtils
{
	/**
	 * Number of milliseconds of one day.
	 */
	public static long	MILLIS_PER_DAY	= 24 * 60 * 60 * 1000L;

	public static long addDays(final long time, final int days)
	{
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTimeInMillis();
	}

	/**
	 * Returns the start time in millis of the day of the given time span
	 * 
	 * @param timeSpan
	 *            the time span of a day
	 * @return the start time in millis
	 */
	public static long getStartOfDay(final TimeSpan timeSpan)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(timeSpan.getStartTime());

		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * Calculates the time in millis of the start of the month contained in the period
	 * 
	 * @param span
	 *            time span
	 * @param startDay
	 *            start day of the period
	 * @return millis from 1970
	 */
	public static long getMonthStart(final TimeSpan span, final int startDay)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(span.getStartTime());

		if (mod.get(Calendar.DAY_OF_MONTH) >= startDay)
		{
			// we already reached the start day
			mod.set(Calendar.DAY_OF_MONTH, startDay);
		}
		else
		{
			// move on to the next period
			mod.add(Calendar.MONTH, -1);
			mod.set(Calendar.DAY_OF_MONTH, startDay);
		}

		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * @return 2 entry integer array: start, stop key
	 */
	public static int[] getLast30DayKeys()
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(System.currentTimeMillis());

		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		// the last day
		final int stopKey = mod.get(Calendar.DAY_OF_YEAR);
		mod.add(Calendar.DAY_OF_YEAR, -30);
		// the first day
		final int startKey = mod.get(Calendar.DAY_OF_YEAR);

		return new int[]
		{
				startKey, stopKey
		};
	}

	/**
	 * @param startDay
	 *            day of the month of the period start
	 * @param periodsBack
	 *            number of periods back to debug
	 * @param cal
	 *            calendar to work with
	 * @return computes start and stop key of monthly period
	 */
	public static int[] getPeriodDayKeys(final int startDay, final int periodsBack, final Calendar cal)
	{
		final long[] period = getPeriodBounds(NetworkProvider.getCollector(), startDay, periodsBack);
		cal.setTimeInMillis(period[0]);
		final int startDayKey = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTimeInMillis(period[1]);
		final int stopDayKey = cal.get(Calendar.DAY_OF_YEAR);

		return new int[]
		{
				startDayKey, stopDayKey
		};
	}

	/**
	 * @param startDay
	 *            start day of month
	 * @param cal
	 *            calendar to work with
	 * @return the monthly day keys
	 */
	public static int[] getMonthDayKeys(final int startDay, final Calendar cal)
	{
		cal.setTimeInMillis(System.currentTimeMillis());

		int dayI = cal.get(Calendar.DAY_OF_MONTH);
		int dayY = cal.get(Calendar.DAY_OF_YEAR);
		if (dayI < startDay)
		{
			// we're in the next period
			if (cal.get(Calendar.MONTH) == 0)
			{
				cal.set(Calendar.MONTH, 11);
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
			}
			else
			{
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
			}
		}
		cal.set(Calendar.DAY_OF_MONTH, startDay);

		final int startDayKey = cal.get(Calendar.DAY_OF_YEAR);
		final int stopDayKey = dayY;

		return new int[]
		{
				startDayKey, stopDayKey
		};
	}

	/**
	 * compute start and stop time in millis of periods back
	 * 
	 * @param calendar
	 *            calendar with the current time
	 * @param startDay
	 *            day of the month of the month start
	 * @param periodsBack
	 *            tells the amount of periods back to debug
	 * @return start and stop time in millis of the period
	 */
	public static long[] getPeriodBounds(final TimeSpan calendar, final int startDay, final int periodsBack)
	{
		final long[] periodBounds =
		{
				0, 0
		};

		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(calendar.getStartTime());

		int dayI = mod.get(Calendar.DAY_OF_MONTH);
		int startDayKey = mod.get(Calendar.DAY_OF_YEAR);
		int stopDayKey = startDayKey;
		long start = 0;
		long stop = mod.getTimeInMillis();

		// start and stop in first period
		if (dayI < startDay)
		{
			// we're in the next period
			if (mod.get(Calendar.MONTH) == 0)
			{
				mod.set(Calendar.MONTH, 11);
				mod.set(Calendar.YEAR, mod.get(Calendar.YEAR) - 1);
			}
			else
			{
				mod.set(Calendar.MONTH, mod.get(Calendar.MONTH) - 1);
			}
		}
		mod.set(Calendar.DAY_OF_MONTH, startDay);
		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);
		startDayKey = mod.get(Calendar.DAY_OF_YEAR);
		start = mod.getTimeInMillis();
		mod.set(Calendar.DAY_OF_YEAR, startDayKey + periodsBack);
		int expectedStopDayKey = mod.get(Calendar.DAY_OF_YEAR);
		if (dayI < startDay)
		{
			stopDayKey = expectedStopDayKey;
			stop = mod.getTimeInMillis();
		}

		new StringBuilder("startkey: ").append(startDayKey).append(" (").append(start).append(") stopkey: ")
				.append(stopDayKey).append(" (").append(stop).append(") expected: ").append(expectedStopDayKey);
		mod.setTimeInMillis(calendar.getStartTime());
		periodBounds[0] = start;
		periodBounds[1] = stop;

		return periodBounds;
	}

	/**
	 * Return the number of days a given period-time is spanning
	 * 
	 * @param span
	 *            time span
	 * @param startDay
	 *            the start date of a month period in the format 1..28
	 * @return the number of days
	 */
	public static int getPeriodLength(final TimeSpan span, final int startDay)
	{

		// Calendar modified
		final Calendar span_cal = Calendar.getInstance();
		span_cal.setTimeInMillis(span.getStartTime());

		int day_diff = span_cal.get(Calendar.DAY_OF_MONTH) - startDay + 1;

		if (day_diff <= 0)
		{
			final Calendar prev = Calendar.getInstance();
			prev.setTimeInMillis(span.getStartTime());

			prev.roll(Calendar.MONTH, -1);
			prev.set(Calendar.DAY_OF_MONTH, startDay);

			day_diff = 1;
			while (prev.get(Calendar.DAY_OF_MONTH) != span_cal.get(Calendar.DAY_OF_MONTH))
			{
				++day_diff;
				prev.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		return day_diff;
	}

	/**
	 * Returns the start time of the day before the day of the given time span.
	 * 
	 * @param timeSpan
	 *            the time span of a day
	 * @return the start time of the previous day
	 */
	public static long getYesterdayStart(final TimeSpan timeSpan)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(timeSpan.getStartTime());

		mod.add(Calendar.DAY_OF_YEAR, -1);
		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * @param startDay
	 *            start day of month
	 * @param cal
	 *            calendar to work with
	 * @return the monthly day keys
	 */
	public static int[] getLastMonthDayKeys(final int startDay, final Calendar cal)
	{
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MONTH, -1);

		// make sure the days are implied correctly
		int dayI = cal.get(Calendar.DAY_OF_MONTH);
		if (dayI < startDay)
		{
			// we're in the last-last period
			if (cal.get(Calendar.MONTH) == 0)
			{
				cal.set(Calendar.MONTH, 11);
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
			}
			else
			{
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
			}
		}
		cal.set(Calendar.DAY_OF_MONTH, startDay);
		final int startDayKey = cal.get(Calendar.DAY_OF_YEAR);
		cal.add(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
		final int stopDayKey = cal.get(Calendar.DAY_OF_YEAR);

		return new int[]
		{
				startDayKey, stopDayKey
		};
	}

	/**
	 * @param startDay
	 *            day of month at which periods start
	 * @return the actual length (depending on month) of the current period
	 */
	public static int getMonthLength(final TimeSpan span, final int startDay)
	{
		// obtain time
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(span.getStartTime());

		// shift back to actual time
		if (cal.get(Calendar.DAY_OF_MONTH) < startDay)
		{
			cal.roll(Calendar.MONTH, -1);
		}

		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 
	 * @param timeSpan
	 * @return start of oldest day
	 */
	public static long getStartOfLast30Days(final TimeSpan timeSpan)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(timeSpan.getStartTime());

		// day shifting
		mod.add(Calendar.DAY_OF_YEAR, -(30 - 1));
		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * @param startDay
	 *            the weekday index at which the weeks should start
	 * @param cal
	 *            calendar instance to use
	 * @return start and stop day keys of weekly period the current time is in
	 */
	public static int[] getWeekDayKeys(final int startDay, final Calendar cal)
	{
		cal.setTimeInMillis(System.currentTimeMillis());
		final int i_day = cal.get(Calendar.DAY_OF_WEEK);
		final int startI = cal.get(Calendar.DAY_OF_YEAR);

		// imply weekday
		if (i_day < startDay)
		{
			// all positive
			cal.add(Calendar.DAY_OF_YEAR, -(i_day + (7 - startDay)));
		}
		else
		{
			// go back to (startDay - i_day)
			cal.add(Calendar.DAY_OF_YEAR, -(i_day - startDay));
		}

		return new int[]
		{
				cal.get(Calendar.DAY_OF_YEAR), startI
		};
	}

	/**
	 * 
	 * @param timeSpan
	 * @return start of last Month
	 */
	public static long getPreviousMonthStart(final TimeSpan timeSpan, final int startDay)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(timeSpan.getStartTime());
		mod.add(Calendar.MONTH, -1);

		if (mod.get(Calendar.DAY_OF_MONTH) >= startDay)
		{
			// we already reached the start day
			mod.set(Calendar.DAY_OF_MONTH, startDay);
		}
		else
		{
			// move on to the next period
			mod.add(Calendar.MONTH, -1);
			mod.set(Calendar.DAY_OF_MONTH, startDay);
		}

		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * @param startDay
	 *            the weekday index at which the weeks should start
	 * @param cal
	 *            calendar instance to use
	 * @return start and stop day keys of last weekly period
	 */
	public static int[] getLastWeekDayKeys(final int startDay, final Calendar cal)
	{
		cal.setTimeInMillis(System.currentTimeMillis());
		// shift back on week
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		final int i_day = cal.get(Calendar.DAY_OF_WEEK);

		// imply weekday
		if (i_day < startDay)
		{
			// all positive
			cal.add(Calendar.DAY_OF_YEAR, -(i_day + (7 - startDay)));
		}
		else
		{
			// go back to (startDay - i_day)
			cal.add(Calendar.DAY_OF_YEAR, -(i_day - startDay));
		}

		final int startDayKey = cal.get(Calendar.DAY_OF_YEAR);
		cal.add(Calendar.DAY_OF_YEAR, 6);
		final int stopDayKey = cal.get(Calendar.DAY_OF_YEAR);

		return new int[]
		{
				startDayKey, stopDayKey
		};
	}

	/**
	 * compute last day key of periods back
	 * 
	 * @param calendar
	 *            calendar with the current time
	 * @param startDay
	 *            day of the month of the month start
	 * @return start and stop time in millis of the period
	 */
	public static int getPeriodLastDayKey(final TimeSpan calendar, final int startDay)
	{

		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(getPreviousMonthStart(calendar, startDay));

		return (mod.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Calculates the time in millis of the start of the week contained in the period
	 * 
	 * @param span
	 *            time span
	 * @param startDay
	 *            start day of the period
	 * @return millis from 1970
	 */
	public static long getWeekStart(final TimeSpan span, final int startDay)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(span.getStartTime());

		// i_day == cal.get(Calendar.DAY_OF_WEEK)
		final int i_day = mod.get(Calendar.DAY_OF_WEEK);
		// imply weekday
		if (i_day >= startDay)
		{
			// go back to (i_day - startDay)
			mod.add(Calendar.DAY_OF_YEAR, -(i_day - startDay));
		}
		else
		{
			// all positive
			mod.add(Calendar.DAY_OF_YEAR, startDay - i_day - 7);
		}
		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}

	/**
	 * Get the index starting from one of the day that has this start time
	 * 
	 * @param span
	 *            time span
	 * @param startDay
	 *            the start date of a month period in the format 1..28
	 * @return the number of days
	 */
	public static int getWeekdayIndex(final TimeSpan span, final int startDay)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(span.getStartTime());

		int index = mod.get(Calendar.DAY_OF_WEEK) - startDay;

		// absolute correcting
		if (index < 0)
		{
			index += 7;
		}

		return index + 1;
	}

	/**
	 * Calculates the time in millis of the start of the last week contained in the period
	 * 
	 * @param span
	 *            time span
	 * @param startDay
	 *            start day of the period
	 * @return millis from 1970
	 */
	public static long getPreviousWeekStart(final TimeSpan span, final int startDay)
	{
		// Calendar modified
		final Calendar mod = Calendar.getInstance();
		mod.setTimeInMillis(span.getStartTime());

		// shift back one week
		mod.add(Calendar.WEEK_OF_YEAR, -1);
		// i_day == cal.get(Calendar.DAY_OF_WEEK)
		final int i_day = mod.get(Calendar.DAY_OF_WEEK);
		// imply weekday
		if (i_day >= startDay)
		{
			// go back to (i_day - startDay)
			mod.add(Calendar.DAY_OF_YEAR, -(i_day - startDay));
		}
		else
		{
			// all positive
			mod.add(Calendar.DAY_OF_YEAR, startDay - i_day - 7);
		}
		// set to start
		mod.set(Calendar.HOUR_OF_DAY, 0);
		mod.set(Calendar.MINUTE, 0);
		mod.set(Calendar.SECOND, 0);
		mod.set(Calendar.MILLISECOND, 0);

		return mod.getTimeInMillis();
	}
}
