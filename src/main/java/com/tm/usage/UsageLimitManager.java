/*
 * Builds and holds one shared list of data, voice and SMS usage limits read from PrefStore
 * preferences. Each kind gets one object per enabled period, with start and end times computed
 * through TimeUtils from the collector source. The constructor, reached only through getInstance,
 * fills the list via reload, and refresh rebuilds it from the stored settings. The public getters
 * look up a limit by kind and active flag, and append a period-4 placeholder when none matches, so
 * the list can grow between reloads. hasChanged compares the coarse time windows of the limits
 * that share one active flag.
 */
package com.tm.usage;

import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage the usage limits
 */
public final class UsageLimitManager
{

	/**
	 * instance
	 */
	private static UsageLimitManager instance;

	/**
	 * default value
	 */
	private boolean periodEnabledDefault = true;

	/**
	 * List of limits
	 */
	List limits;

	/**
	 * source
	 */
	private TimeSpan source;

	/**
	 * private constructor
	 */
	private UsageLimitManager()
	{
		// Assigned before reload because each loader reads this field to compute its period
		// bounds.
		this.source = NetworkProvider.getCollector();
		reload();
	}

	/**
	 * Method to get singleton of this object
	 *
	 * @return the instance
	 */
	public static UsageLimitManager getInstance()
	{
		final UsageLimitManager ulm;

		// The first call builds the instance, which also reads all limit preferences. Later calls
		// return that same object without reloading; refresh does that.
		if (UsageLimitManager.instance != null)
		{
			ulm = UsageLimitManager.instance;
		}
		else
		{
			ulm = new UsageLimitManager();
			UsageLimitManager.instance = ulm;
		}

		return ulm;
	}

	/**
	 * @return Returns true if changes in limit period.
	 */
	private boolean hasChanged(final boolean isBackground)
	{
		boolean result = false;

		// Returns false for a null or empty list, and also when no more than one limit carries the
		// requested active flag.
		if ((this.limits != null) && (!this.limits.isEmpty()))
		{
			String periodList = "";
			String periodListTmp;

			for (final Object object : this.limits)
			{
				final UsageLimit usageLimit = (UsageLimit) object;

				if (usageLimit.active == isBackground)
				{
					// The key joins the period with the start and end times scaled by 1E-8, which
					// truncates milliseconds to whole units of 100,000,000 ms. For example, period
					// 0 with start 1,700,000,000,000 and end 1,702,592,000,000 gives "0" + 17000 +
					// 17025 = "01700017025".
					periodListTmp = "" + usageLimit.period + (int) (usageLimit.startTime * 1E-8) + (int) (usageLimit.endTime * 1E-8);

					// The first matching limit sets the reference key. Each later match is
					// compared with it, and the first mismatch ends the loop with true.
					if (periodList.length() <= 0)
					{
						periodList = periodListTmp;
					}

					if (!periodList.equals(periodListTmp))
					{
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns the data limit whose active flag equals the argument; none of the loaders in this
	 * class set that flag themselves.
	 */
	private DataUsageLimit findTrafficLimit(final boolean isBackground)
	{

		DataUsageLimit limitFound = null;

		// The scan does not stop at a match, so when several data limits share the flag, the last
		// one in the list is returned.
		for (final Object object : this.limits)
		{
			final UsageLimit usageLimit = (UsageLimit) object;

			if (usageLimit instanceof DataUsageLimit)
			{
				if (usageLimit.active == isBackground)
				{
					limitFound = (DataUsageLimit) usageLimit;
				}
			}
		}

		// When nothing matches, a limit with period 4 and the requested flag is appended. Later
		// calls with that flag return this same object until reload replaces the list.
		if (limitFound == null)
		{
			limitFound = new DataUsageLimit();
			limitFound.period = 4;
			limitFound.active = isBackground;
			this.limits.add(limitFound);
		}

		return limitFound;
	}

	/**
	 * Same lookup as findTrafficLimit, but for VoiceLimit. A placeholder created here has limit 0
	 * and takt values 0 and 0, because only setLimit and setTakt change them.
	 */
	private VoiceLimit findVoiceLimit(final boolean isBackground)
	{

		VoiceLimit limitFound = null;

		for (final Object object : this.limits)
		{
			final UsageLimit usageLimit = (UsageLimit) object;

			if (usageLimit instanceof VoiceLimit)
			{
				if (usageLimit.active == isBackground)
				{
					limitFound = (VoiceLimit) usageLimit;
				}
			}
		}

		if (limitFound == null)
		{
			limitFound = new VoiceLimit();
			limitFound.period = 4;
			limitFound.active = isBackground;
			this.limits.add(limitFound);
		}

		return limitFound;
	}

	/**
	 * Same last-match lookup and period-4 placeholder as the other two find methods, applied to
	 * SmsUsageLimit.
	 */
	private SmsUsageLimit findSmsLimit(final boolean isBackground)
	{
		SmsUsageLimit limitFound = null;

		for (final Object object : this.limits)
		{
			final UsageLimit usageLimit = (UsageLimit) object;

			if (usageLimit instanceof SmsUsageLimit)
			{
				if (usageLimit.active == isBackground)
				{
					limitFound = (SmsUsageLimit) usageLimit;
				}
			}
		}

		if (limitFound == null)
		{
			limitFound = new SmsUsageLimit();
			limitFound.period = 4;
			limitFound.active = isBackground;
			this.limits.add(limitFound);
		}

		return limitFound;
	}

	/**
	 * Load the traffic limit data.
	 */
	private void loadTrafficLimits()
	{
		// remove old "DataUsageLimit" objects
		if ((this.limits != null) && (!this.limits.isEmpty()))
		{
			// Only the first DataUsageLimit found is removed, because the loop breaks on the first
			// match.
			UsageLimit usageLimitToRemove = null;

			for (final Object object : this.limits)
			{
				final UsageLimit usageLimit = (UsageLimit) object;
				if (usageLimit instanceof DataUsageLimit)
				{
					usageLimitToRemove = usageLimit;
					break;
				}
			}

			if (usageLimitToRemove != null)
			{
				this.limits.remove(usageLimitToRemove);
			}
		}

		// prio data limit warning for all periods
		// WARNING_LIMIT_DATA_ENABLED and WARNING_LIMIT_DATA
		final boolean prioLimitWarningEnabled = PrefStore.getBoolean2(
				"KEY_PRIOR_WARNING_LIMIT_DATA_ENABLED", false);
		// One prior-warning switch and one threshold, defaulting to false and 85, are shared by
		// all four data periods.
		final int prioLimitWarning = PrefStore.getInt2(
				"KEY_PRIOR_WARNING_LIMIT_DATA",
				85);

		DataUsageLimit dataUsageLimit;

		// Sound
		final boolean isDataLimitPlaySound = TmPreferences
				.isDataLimitPlaySound();

		// Each enabled period adds its own DataUsageLimit, so up to four data limits can coexist,
		// appended in month, week, day, custom order.
		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_MONTH_ENABLED",
				this.periodEnabledDefault))
		{
			dataUsageLimit = new DataUsageLimit();
			dataUsageLimit.period = 0;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
			final long startTime = TimeUtils.getMonthStart(this.source, startDay);
			// The end is the start plus the month length counted in days; a 31-day month adds 31 *
			// MILLIS_PER_DAY.
			final long endTime = startTime + TimeUtils.getMonthLength(this.source, startDay)
					* TimeUtils.MILLIS_PER_DAY;
			dataUsageLimit.startDay = startDay;
			dataUsageLimit.startTime = startTime;
			dataUsageLimit.endTime = endTime;
			dataUsageLimit.setLimitBytes(PrefStore.getLong2("PREF_TRAFFICLIMIT_MONTH", 0L));
			// When nothing is stored, the limit falls back to 0, and timestamp and reachedValue
			// fall back to -1.
			dataUsageLimit.timestamp = PrefStore.getLong2("PREF_TRAFFICLIMIT_MONTH_TIMESTAMP", -1L);
			dataUsageLimit.reachedValue = PrefStore.getInt2("PREF_TRAFFICLIMIT_MONTH_REACHED", -1);

			// Called with the period index of each enabled period in turn, so with several enabled
			// the indices go out in the order 0, 1, 2, 3.
			PrefStore.setTrafficAggregationNew(0);

			dataUsageLimit.warningEnabled = prioLimitWarningEnabled;
			dataUsageLimit.priorWarningLimit = prioLimitWarning;
			// limitEnabled is filled from the play-sound preference; no separate enabled setting
			// is read for it.
			dataUsageLimit.limitEnabled = isDataLimitPlaySound;
			this.limits.add(dataUsageLimit);
		}

		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_WEEK_ENABLED", false))
		{
			dataUsageLimit = new DataUsageLimit();
			dataUsageLimit.period = 1;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK", 1);
			// The stored week start day is passed one higher to getWeekStart. The window is then a
			// fixed seven days from that start.
			final long startTime = TimeUtils.getWeekStart(this.source, startDay + 1);
			final long endTime = startTime + 7L * TimeUtils.MILLIS_PER_DAY;
			dataUsageLimit.startDay = startDay;
			dataUsageLimit.startTime = startTime;
			dataUsageLimit.endTime = endTime;
			dataUsageLimit.setLimitBytes(PrefStore.getLong2("PREF_TRAFFICLIMIT_WEEK", 0L));
			dataUsageLimit.timestamp = PrefStore.getLong2("PREF_TRAFFICLIMIT_WEEK_TIMESTAMP", -1L);
			dataUsageLimit.reachedValue = PrefStore.getInt2("PREF_TRAFFICLIMIT_WEEK_REACHED", -1);

			PrefStore.setTrafficAggregationNew(1);

			dataUsageLimit.warningEnabled = prioLimitWarningEnabled;
			dataUsageLimit.priorWarningLimit = prioLimitWarning;
			dataUsageLimit.limitEnabled = isDataLimitPlaySound;
			this.limits.add(dataUsageLimit);
		}

		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_DAY_ENABLED", false))
		{
			dataUsageLimit = new DataUsageLimit();
			dataUsageLimit.period = 2;
			// The day limit stores no startDay. Its window is the current day from getStartOfDay
			// plus one day.
			final long startTime = TimeUtils.getStartOfDay(this.source);
			final long endTime = startTime + TimeUtils.MILLIS_PER_DAY;
			dataUsageLimit.startTime = startTime;
			dataUsageLimit.endTime = endTime;
			dataUsageLimit.setLimitBytes(PrefStore.getLong2("PREF_TRAFFICLIMIT_DAY", 0L));
			dataUsageLimit.timestamp = PrefStore.getLong2("PREF_TRAFFICLIMIT_DAY_TIMESTAMP", -1L);
			dataUsageLimit.reachedValue = PrefStore.getInt2("PREF_TRAFFICLIMIT_DAY_REACHED", -1);

			PrefStore.setTrafficAggregationNew(2);

			dataUsageLimit.warningEnabled = prioLimitWarningEnabled;
			dataUsageLimit.priorWarningLimit = prioLimitWarning;
			dataUsageLimit.limitEnabled = isDataLimitPlaySound;
			this.limits.add(dataUsageLimit);
		}

		if (PrefStore.getBoolean2("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", false))
		{
			dataUsageLimit = new DataUsageLimit();
			dataUsageLimit.period = 3;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
			final int numberDay = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 30);

			// Only element 0 of the returned bounds is used. The end is recomputed as numberDay
			// days later, so the default of 30 gives a 30-day window.
			final long startTime = TimeUtils.getPeriodBounds(this.source, startDay, numberDay)[0];
			final long endTime = startTime + numberDay * TimeUtils.MILLIS_PER_DAY;

			dataUsageLimit.startDay = startDay;
			dataUsageLimit.numberDay = numberDay;
			dataUsageLimit.startTime = startTime;
			dataUsageLimit.endTime = endTime;
			dataUsageLimit.setLimitBytes(PrefStore.getLong2("PREF_TRAFFICLIMIT_CUSTOM", 0L));
			dataUsageLimit.timestamp = PrefStore.getLong2("PREF_TRAFFICLIMIT_CUSTOM_TIMESTAMP", -1L);
			dataUsageLimit.reachedValue = PrefStore.getInt2("PREF_TRAFFICLIMIT_CUSTOM_REACHED", -1);

			PrefStore.setTrafficAggregationNew(3);

			dataUsageLimit.warningEnabled = prioLimitWarningEnabled;
			dataUsageLimit.priorWarningLimit = prioLimitWarning;
			dataUsageLimit.limitEnabled = isDataLimitPlaySound;
			this.limits.add(dataUsageLimit);
		}
	}

	/**
	 * Load the voice limit data.
	 */
	private void loadVoiceLimits()
	{
		// remove old "VoiceLimit" objects
		if ((this.limits != null) && (!this.limits.isEmpty()))
		{
			// Same single removal as for data limits, here for the first VoiceLimit found.
			UsageLimit usageLimitToRemove = null;

			for (final Object object : this.limits)
			{
				final UsageLimit usageLimit = (UsageLimit) object;
				if (usageLimit instanceof VoiceLimit)
				{
					usageLimitToRemove = usageLimit;
					break;
				}
			}

			if (usageLimitToRemove != null)
			{
				this.limits.remove(usageLimitToRemove);
			}
		}

		// prio voice limit warning for all periods
		// WARNING_LIMIT_VOICE_ENABLED and WARNING_LIMIT_VOICE
		final boolean prioLimitWarningEnabled = PrefStore.getBoolean2(
				"KEY_PRIOR_WARNING_LIMIT_VOICE_ENABLED", false);
		// The voice prior-warning switch and its threshold, defaulting to false and 85, apply to
		// all four voice periods.
		final int prioLimitWarning = PrefStore.getInt2(
				"KEY_PRIOR_WARNING_LIMIT_VOICE",
				85);

		// Sound
		final boolean isVoiceLimitPlaySound = TmPreferences
				.isVoiceLimitPlaySound();

		// Takt
		final int taktFirst = PrefStore.getInt2("KEY_TAKT_FIRST", 60);
		// Both takt values default to 60 and are copied into every voice limit through setTakt.
		// VoiceLimit.saveLimits writes them back under these same keys.
		final int taktNext = PrefStore.getInt2("KEY_TAKT_NEXT", 60);

		VoiceLimit voiceLimit;

		// Built like the month data limit, but with voice keys and setLimit. These are the keys
		// VoiceLimit.saveLimits writes, so a saved voice limit shows up here after refresh.
		if (PrefStore.getBoolean2("PREF_VOICELIMIT_MONTH_ENABLED",
				this.periodEnabledDefault))
		{
			voiceLimit = new VoiceLimit();
			voiceLimit.period = 0;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH_VOICE", 1);
			final long startTime = TimeUtils.getMonthStart(this.source, startDay);
			final long endTime = startTime + TimeUtils.getMonthLength(this.source, startDay)
					* TimeUtils.MILLIS_PER_DAY;
			voiceLimit.startDay = startDay;
			voiceLimit.startTime = startTime;
			voiceLimit.endTime = endTime;
			voiceLimit.setLimit(PrefStore.getLong2("PREF_VOICELIMIT_MONTH", 0L));
			voiceLimit.timestamp = PrefStore.getLong2("PREF_VOICELIMIT_MONTH_TIMESTAMP", -1L);
			voiceLimit.reachedValue = PrefStore.getInt2("PREF_VOICELIMIT_MONTH_REACHED", -1);

			PrefStore.setVoiceAggregationNew(0);

			voiceLimit.warningEnabled = prioLimitWarningEnabled;
			voiceLimit.priorWarningLimit = prioLimitWarning;
			voiceLimit.limitEnabled = isVoiceLimitPlaySound;
			voiceLimit.setTakt(taktFirst, taktNext);
			this.limits.add(voiceLimit);
		}

		if (PrefStore.getBoolean2("PREF_VOICELIMIT_WEEK_ENABLED", false))
		{
			voiceLimit = new VoiceLimit();
			voiceLimit.period = 1;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_VOICE", 1);
			// As with data, the week start day is passed one higher, and the window is a fixed
			// seven days.
			final long startTime = TimeUtils.getWeekStart(this.source, startDay + 1);
			final long endTime = startTime + 7L * TimeUtils.MILLIS_PER_DAY;
			voiceLimit.startDay = startDay;
			voiceLimit.startTime = startTime;
			voiceLimit.endTime = endTime;
			voiceLimit.setLimit(PrefStore.getLong2("PREF_VOICELIMIT_WEEK", 0L));
			voiceLimit.timestamp = PrefStore.getLong2("PREF_VOICELIMIT_WEEK_TIMESTAMP", -1L);
			voiceLimit.reachedValue = PrefStore.getInt2("PREF_VOICELIMIT_WEEK_REACHED", -1);

			PrefStore.setVoiceAggregationNew(1);

			voiceLimit.warningEnabled = prioLimitWarningEnabled;
			voiceLimit.priorWarningLimit = prioLimitWarning;
			voiceLimit.limitEnabled = isVoiceLimitPlaySound;
			voiceLimit.setTakt(taktFirst, taktNext);
			this.limits.add(voiceLimit);
		}

		if (PrefStore.getBoolean2("PREF_VOICELIMIT_DAY_ENABLED", false))
		{
			voiceLimit = new VoiceLimit();
			voiceLimit.period = 2;
			// Like the data day limit, the voice day limit carries no startDay.
			final long startTime = TimeUtils.getStartOfDay(this.source);
			final long endTime = startTime + TimeUtils.MILLIS_PER_DAY;
			voiceLimit.startTime = startTime;
			voiceLimit.endTime = endTime;
			voiceLimit.setLimit(PrefStore.getLong2("PREF_VOICELIMIT_DAY", 0L));
			voiceLimit.timestamp = PrefStore.getLong2("PREF_VOICELIMIT_DAY_TIMESTAMP", -1L);
			voiceLimit.reachedValue = PrefStore.getInt2("PREF_VOICELIMIT_DAY_REACHED", -1);

			PrefStore.setVoiceAggregationNew(2);

			voiceLimit.warningEnabled = prioLimitWarningEnabled;
			voiceLimit.priorWarningLimit = prioLimitWarning;
			voiceLimit.limitEnabled = isVoiceLimitPlaySound;
			voiceLimit.setTakt(taktFirst, taktNext);
			this.limits.add(voiceLimit);
		}

		if (PrefStore.getBoolean2("PREF_VOICELIMIT_CUSTOM_ENABLED", false))
		{
			voiceLimit = new VoiceLimit();
			voiceLimit.period = 3;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_VOICE", 1);
			final int numberDay = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_VOICE", 30);
			// Same custom window as for data: element 0 of the bounds plus numberDay days.
			final long startTime = TimeUtils.getPeriodBounds(this.source, startDay, numberDay)[0];
			final long endTime = startTime + numberDay * TimeUtils.MILLIS_PER_DAY;

			voiceLimit.startDay = startDay;
			voiceLimit.numberDay = numberDay;
			voiceLimit.startTime = startTime;
			voiceLimit.endTime = endTime;
			voiceLimit.setLimit(PrefStore.getLong2("PREF_VOICELIMIT_CUSTOM", 0L));
			voiceLimit.timestamp = PrefStore.getLong2("PREF_VOICELIMIT_CUSTOM_TIMESTAMP", -1L);
			voiceLimit.reachedValue = PrefStore.getInt2("PREF_VOICELIMIT_CUSTOM_REACHED", -1);

			PrefStore.setVoiceAggregationNew(3);

			voiceLimit.warningEnabled = prioLimitWarningEnabled;
			voiceLimit.priorWarningLimit = prioLimitWarning;
			voiceLimit.limitEnabled = isVoiceLimitPlaySound;
			voiceLimit.setTakt(taktFirst, taktNext);
			this.limits.add(voiceLimit);
		}
	}

	/**
	 * Load the SMS limit data.
	 */
	private void loadSmsLimits()
	{
		// remove old "SMSLimit" objects
		if ((this.limits != null) && (!this.limits.isEmpty()))
		{
			UsageLimit usageLimitToRemove = null;

			for (final Object object : this.limits)
			{
				final UsageLimit usageLimit = (UsageLimit) object;
				if (usageLimit instanceof SmsUsageLimit)
				{
					usageLimitToRemove = usageLimit;
					break;
				}
			}

			if (usageLimitToRemove != null)
			{
				this.limits.remove(usageLimitToRemove);
			}
		}

		// prio SMS limit warning for all periods
		// WARNING_LIMIT_SMS_ENABLED and WARNING_LIMIT_SMS
		final boolean prioLimitWarningEnabled = PrefStore.getBoolean2(
				"KEY_PRIOR_WARNING_LIMIT_SMS_ENABLED", false);
		// SMS follows the same layout: one prior-warning setting for all periods and one
		// SmsUsageLimit per enabled period.
		final int prioLimitWarning = PrefStore.getInt2(
				"KEY_PRIOR_WARNING_LIMIT_SMS",
				85);

		// Sound
		final boolean isSmsLimitPlaySound = TmPreferences.isSmsLimitPlaySound();

		SmsUsageLimit smsLimit;

		if (PrefStore.getBoolean2("PREF_SMSLIMIT_MONTH_ENABLED",
				this.periodEnabledDefault))
		{
			smsLimit = new SmsUsageLimit();
			smsLimit.period = 0;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH_SMS", 1);
			final long startTime = TimeUtils.getMonthStart(this.source, startDay);
			final long endTime = startTime + TimeUtils.getMonthLength(this.source, startDay)
					* TimeUtils.MILLIS_PER_DAY;
			smsLimit.startDay = startDay;
			smsLimit.startTime = startTime;
			smsLimit.endTime = endTime;
			// The SMS limit value goes through setLimitBytes, the same setter the data limits use.
			smsLimit.setLimitBytes(PrefStore.getLong2("PREF_SMSLIMIT_MONTH", 0L));
			smsLimit.timestamp = PrefStore.getLong2("PREF_SMSLIMIT_MONTH_TIMESTAMP", -1L);
			smsLimit.reachedValue = PrefStore.getInt2("PREF_SMSLIMIT_MONTH_REACHED", -1);
			PrefStore.setSmsAggregationNew(0);
			smsLimit.warningEnabled = prioLimitWarningEnabled;
			smsLimit.priorWarningLimit = prioLimitWarning;
			smsLimit.limitEnabled = isSmsLimitPlaySound;
			this.limits.add(smsLimit);
		}

		if (PrefStore.getBoolean2("PREF_SMSLIMIT_WEEK_ENABLED", false))
		{
			smsLimit = new SmsUsageLimit();
			smsLimit.period = 1;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_SMS", 1);
			final long startTime = TimeUtils.getWeekStart(this.source, startDay + 1);
			final long endTime = startTime + 7L * TimeUtils.MILLIS_PER_DAY;
			smsLimit.startDay = startDay;
			smsLimit.startTime = startTime;
			smsLimit.endTime = endTime;
			smsLimit.setLimitBytes(PrefStore.getLong2("PREF_SMSLIMIT_WEEK", 0L));
			smsLimit.timestamp = PrefStore.getLong2("PREF_SMSLIMIT_WEEK_TIMESTAMP", -1L);
			smsLimit.reachedValue = PrefStore.getInt2("PREF_SMSLIMIT_WEEK_REACHED", -1);

			PrefStore.setSmsAggregationNew(1);

			smsLimit.warningEnabled = prioLimitWarningEnabled;
			smsLimit.priorWarningLimit = prioLimitWarning;
			smsLimit.limitEnabled = isSmsLimitPlaySound;
			this.limits.add(smsLimit);
		}

		if (PrefStore.getBoolean2("PREF_SMSLIMIT_DAY_ENABLED", false))
		{
			smsLimit = new SmsUsageLimit();
			smsLimit.period = 2;
			// The SMS day limit also stores no startDay, only the current day's window.
			final long startTime = TimeUtils.getStartOfDay(this.source);
			final long endTime = startTime + TimeUtils.MILLIS_PER_DAY;
			smsLimit.startTime = startTime;
			smsLimit.endTime = endTime;
			smsLimit.setLimitBytes(PrefStore.getLong2("PREF_SMSLIMIT_DAY", 0L));
			smsLimit.timestamp = PrefStore.getLong2("PREF_SMSLIMIT_DAY_TIMESTAMP", -1L);
			smsLimit.reachedValue = PrefStore.getInt2("PREF_SMSLIMIT_DAY_REACHED", -1);
			PrefStore.setSmsAggregationNew(2);
			smsLimit.warningEnabled = prioLimitWarningEnabled;
			smsLimit.priorWarningLimit = prioLimitWarning;
			smsLimit.limitEnabled = isSmsLimitPlaySound;
			this.limits.add(smsLimit);
		}

		if (PrefStore.getBoolean2("PREF_SMSLIMIT_CUSTOM_ENABLED", false))
		{
			smsLimit = new SmsUsageLimit();
			smsLimit.period = 3;
			final int startDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_SMS", 1);
			final int numberDay = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_SMS", 30);
			// Same custom window rule as for data and voice: element 0 of the bounds plus
			// numberDay days.
			final long startTime = TimeUtils.getPeriodBounds(this.source, startDay, numberDay)[0];
			final long endTime = startTime + numberDay * TimeUtils.MILLIS_PER_DAY;

			smsLimit.startDay = startDay;
			smsLimit.numberDay = numberDay;
			smsLimit.startTime = startTime;
			smsLimit.endTime = endTime;
			smsLimit.setLimitBytes(PrefStore.getLong2("PREF_SMSLIMIT_CUSTOM", 0L));
			smsLimit.timestamp = PrefStore.getLong2("PREF_SMSLIMIT_CUSTOM_TIMESTAMP", -1L);
			smsLimit.reachedValue = PrefStore.getInt2("PREF_SMSLIMIT_CUSTOM_REACHED", -1);

			PrefStore.setSmsAggregationNew(3);

			smsLimit.warningEnabled = prioLimitWarningEnabled;
			smsLimit.priorWarningLimit = prioLimitWarning;
			smsLimit.limitEnabled = isSmsLimitPlaySound;
			this.limits.add(smsLimit);
		}
	}

	/**
	 * loads the right values
	 */
	private void reload()
	{
		// The fresh list drops every earlier limit, including placeholders. The three loaders then
		// append in data, voice, SMS order, and that fixes the list order.
		this.limits = new ArrayList();

		loadTrafficLimits();
		loadVoiceLimits();
		loadSmsLimits();
	}

	/**
	 * Refresh the limits
	 */
	public final void refresh()
	{
		// The list is assigned during construction, so for any instance from getInstance this
		// check passes and the reload runs.
		if (this.limits != null)
		{
			reload();
		}
	}

	/**
	 * Returns true if changes in limit period for limits
	 * with active set to true.
	 */
	public final boolean hasChangedForTrue()
	{
		return hasChanged(true);
	}


	/**
	 * Returns true if changes in limit period for limits
	 * with active set to false.
	 */
	public final boolean hasChangedForFalse()
	{
		return hasChanged(false);
	}

	/*
	 * data usage limits
	 */

	/**
	 * TrafficLimit with inactive set.
	 */
	public final DataUsageLimit getTrafficLimitOff()
	{
		// Each getter may append a placeholder to the shared list, which then changes what later
		// getters and hasChanged see.
		return findTrafficLimit(false);
	}

	/**
	 * TrafficLimit with active set.
	 */
	public final DataUsageLimit getTrafficLimitOn()
	{
		return findTrafficLimit(true);
	}

	/*
	 * voice limits
	 */

	/**
	 * VoiceLimit with inactive set.
	 */
	public final VoiceLimit getVoiceLimitOff()
	{
		return findVoiceLimit(false);
	}

	/**
	 * VoiceLimit with active set.
	 */
	public final VoiceLimit getVoiceLimitOn()
	{
		return findVoiceLimit(true);
	}

	/*
	 * SMS usage limits
	 */

	/**
	 * SmsLimit with inactive set.
	 */
	public final SmsUsageLimit getSmsLimitOff()
	{
		return findSmsLimit(false);
	}

	/**
	 * SmsLimit with active set.
	 */
	public final SmsUsageLimit getSmsLimitOn()
	{
		return findSmsLimit(true);
	}
}
