/*
 * Holds one voice limit, with its limit value and two takt values. It reads usage for its period
 * from TrafficStatsUtil and writes its settings to the preference keys that
 * UsageLimitManager.loadVoiceLimits reads back. The period field selects both the key set and the
 * LimitChecker check, with 0 to 3 tied to the month, week, day and custom keys. saveLimits commits
 * the editor first and then calls persist to run that check.
 */
package com.tm.usage;

import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.prefs.local.LimitChecker;
import com.tm.prefs.local.PrefsEditor;
import com.tm.prefs.local.TmPreferences;

/**
 * Class representing a voice usage limit
 */
public final class VoiceLimit extends UsageLimit
{

	/**
	 * general limit
	 */
	private long limit;

	/**
	 * timestamp of last limit reached event
	 */
	private long lastReached = 0;

	/**
	 * first takt
	 */
	private int taktFirst;

	/**
	 * next takt
	 */
	private int taktNext;

	/**
	 * Default constructor
	 */
	VoiceLimit()
	{
		// Every VoiceLimit carries limitType 1.
		this.limitType = 1;
	}

	/**
	 * Sets the two takt values
	 *
	 * @param first first takt
	 * @param next next takt
	 */
	public final void setTakt(final int first, final int next)
	{
		this.taktFirst = first;
		this.taktNext = next;
	}

	/**
	 * Sets limit
	 *
	 * @param limitTmp voice limit
	 */
	public final void setLimit(final long limitTmp)
	{
		this.limit = limitTmp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final void persist()
	{
		final LimitChecker limitChecker = new LimitChecker();

		// Periods outside 0 to 3, such as the period-4 placeholder from UsageLimitManager, run no
		// check.
		switch (period)
		{
			case 0:
				limitChecker.checkVoiceMonthLimit();
				break;
			case 1:
				limitChecker.checkVoiceWeekLimit();
				break;
			case 2:
				limitChecker.checkVoiceDayLimit();
				break;
			case 3:
				limitChecker.checkVoiceCustomLimit();
				break;
			default:
				break;
		}
	}

	/**
	 * @return the limit
	 */
	public final long getLimit()
	{
		return this.limit;
	}

	/**
	 * @return timestamp of last limit reached event
	 */
	public final long getLastReached()
	{
		return this.lastReached;
	}

	/**
	 * @return the takt values (first, next)
	 */
	public final int[] getTakt()
	{
		// A new array is built on each call, so changing it leaves the stored takt values
		// untouched.
		final int[] response = new int[2];

		response[0] = this.taktFirst;
		response[1] = this.taktNext;

		return response;
	}

	/**
	 * Gets the usage in the limit period
	 *
	 * @return the usage
	 */
	public final int[] getUsage()
	{

		final int[] response;

		switch (period)
		{
			case 0:
				response = TrafficStatsUtil.getVoiceStats(0, active);
				break;
			case 1:
				response = TrafficStatsUtil.getVoiceStats(1, active);
				break;
			case 2:
				response = TrafficStatsUtil.getVoiceStats(2, active);
				break;
			case 3:
				response = TrafficStatsUtil.getVoiceStats(3, active);
				break;
			// Period 4, used by placeholder limits, asks TrafficStatsUtil for index 9. Any other
			// value outside 0 to 4 returns six zeros without a query.
			case 4:
				response = TrafficStatsUtil.getVoiceStats(9, active);
				break;
			default:
				response = new int[]
						{
								0, 0, 0, 0, 0, 0
						};
				break;
		}

		return response;
	}

	/**
	 * Saves the current settings
	 */
	public final void saveLimits()
	{

		// Sound
		TmPreferences.setVoiceLimitPlaySound(this.limitEnabled);

		// All four enabled flags are written false before the switch writes this period's flag
		// true, so only one voice period is enabled once the editor is committed. A period outside
		// 0 to 3 leaves all four off.
		final PrefsEditor prefsEditor = new PrefsEditor();

		// prepare values
		prefsEditor.putBoolean("PREF_VOICELIMIT_MONTH_ENABLED", false);
		prefsEditor.putBoolean("PREF_VOICELIMIT_WEEK_ENABLED", false);
		prefsEditor.putBoolean("PREF_VOICELIMIT_DAY_ENABLED", false);
		prefsEditor.putBoolean("PREF_VOICELIMIT_CUSTOM_ENABLED", false);

		// prior warning
		prefsEditor.putBoolean("KEY_PRIOR_WARNING_LIMIT_VOICE_ENABLED",
				this.warningEnabled);
		prefsEditor.putInt("KEY_PRIOR_WARNING_LIMIT_VOICE",
				this.priorWarningLimit);

		// takt
		prefsEditor.putInt("KEY_TAKT_FIRST", this.taktFirst);
		prefsEditor.putInt("KEY_TAKT_NEXT", this.taktNext);

		// set values
		switch (this.period)
		{
			case 0:
				prefsEditor.putBoolean("PREF_VOICELIMIT_MONTH_ENABLED", true);
				prefsEditor.putLong("PREF_VOICELIMIT_MONTH", this.limit);
				prefsEditor.putInt("PREF_STARTDAY_MONTH_VOICE", this.startDay);
				prefsEditor.putInt("PREF_VOICELIMIT_MONTH_REACHED", this.reachedValue);
				prefsEditor.putLong("PREF_VOICELIMIT_MONTH_TIMESTAMP", this.timestamp);
				break;
			case 1:
				prefsEditor.putBoolean("PREF_VOICELIMIT_WEEK_ENABLED", true);
				prefsEditor.putLong("PREF_VOICELIMIT_WEEK", this.limit);
				prefsEditor.putInt("PREF_STARTDAY_WEEK_VOICE", this.startDay);
				prefsEditor.putInt("PREF_VOICELIMIT_WEEK_REACHED", this.reachedValue);
				prefsEditor.putLong("PREF_VOICELIMIT_WEEK_TIMESTAMP", this.timestamp);
				break;
			case 2:
				prefsEditor.putBoolean("PREF_VOICELIMIT_DAY_ENABLED", true);
				prefsEditor.putLong("PREF_VOICELIMIT_DAY", this.limit);
				// The day case writes no start day, which matches loadVoiceLimits reading none for
				// day limits.
				prefsEditor.putInt("PREF_VOICELIMIT_DAY_REACHED", this.reachedValue);
				prefsEditor.putLong("PREF_VOICELIMIT_DAY_TIMESTAMP", this.timestamp);
				break;
			case 3:
				prefsEditor.putBoolean("PREF_VOICELIMIT_CUSTOM_ENABLED", true);
				prefsEditor.putLong("PREF_VOICELIMIT_CUSTOM", this.limit);
				prefsEditor.putInt("PREF_STARTDAY_CUSTOM_VOICE", this.startDay);
				prefsEditor.putInt("PREF_NUMBERDAY_CUSTOM_VOICE", this.numberDay);
				prefsEditor.putInt("PREF_VOICELIMIT_CUSTOM_REACHED", this.reachedValue);
				prefsEditor.putLong("PREF_VOICELIMIT_CUSTOM_TIMESTAMP",
						this.timestamp);
				break;
			default:
				break;
		}

		prefsEditor.commit();

		// persist runs only after commit, so the period check comes after the new values are
		// stored.
		persist();
	}
}
