/*
 * Tracks voice-call usage against four optional limits: monthly, weekly, daily and a custom
 * period. Each limit has an enabled flag, an amount, a start day and a reached marker, all loaded
 * from preferences. checkLimits runs each period's check, which queries usage for the current
 * period and compares it with the stored limit multiplied by 60. On the first crossing the check
 * records the period marker and time, tells the engine to update, and notifies listeners with a
 * level: 5 for day, 6 for month, 7 for week, 8 for custom. A prior-warning preference, read in
 * limitLevel, can also fire one early notification at a percentage of the limit, and markers
 * return to -1 when the calendar shows a new period.
 */
package com.zalrerix.monitoring;

import com.tm.database.TimeUtils;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import java.util.Calendar;
import java.util.Date;

public final class CallCounter {
	
	/**
	 * Start days for week, month and custom period.
	 */
	private int monthStartDay = 1;
	/**
	 * Holds a Calendar.DAY_OF_WEEK value (Sunday is 1) once the constructor adds 1 to the stored
	 * preference.
	 */
	private int weekStartDay = 0;
	/**
	 * The constructor overwrites this initial value from preferences before any check reads it.
	 */
	private int customStartDay = 0;

	/**
	 * Voice limits.
	 */
	private long monthLimit;
	private boolean monthLimitEnabled;
	/**
	 * Holds the 0-based Calendar.MONTH in which the limit's period started, or -1 while the limit
	 * has not been reached in the current period.
	 */
	private int monthReachedDay;
	private long weekLimit;
	private boolean weekLimitEnabled;
	/**
	 * Holds the Calendar.WEEK_OF_YEAR (weeks counted from Sunday) of the period's week, or -1
	 * while not reached.
	 */
	private int weekReachedDay;
	private long dayLimit;
	private boolean dayLimitEnabled;
	/**
	 * Holds the Calendar.DAY_OF_MONTH on which the limit was reached, or -1.
	 */
	private int dayReachedDay;
	private long customLimit;
	private boolean customLimitEnabled;
	/**
	 * Holds a 0-based Calendar.MONTH, worked out from customStartDay the same way monthReachedDay
	 * is, or -1 while not reached.
	 */
	private int customReachedMonth;

	/**
     * Voice limit settings.
     */
    private int customNumberDays;
    
    /**
     * Time when the month limit was reached.
     */
    private long monthReachedTime;

    /**
     * Time when the week limit was reached.
     */
    private long weekReachedTime;

    /**
     * Time when the day limit was reached.
     */
    private long dayReachedTime;

    /**
     * Time when the custom limit was reached.
     */
    private long customReachedTime;

	/**
	 * Counter tag.
	 */
	public final String tag = "CallCounter";
	
	/**
	 * Constructor.
	 */
	public CallCounter() {
		// Load the month limit settings
		monthLimit = PrefStore.getLong2("PREF_VOICELIMIT_MONTH", 0L);
		monthLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_MONTH_ENABLED", false);
		monthStartDay = PrefStore.getInt2("PREF_STARTDAY_MONTH_VOICE", 1);
		monthReachedDay = PrefStore.getInt2("PREF_VOICELIMIT_MONTH_REACHED", -1);
		
		// Load the week limit settings
		weekLimit = PrefStore.getLong2("PREF_VOICELIMIT_WEEK", 0L);
		weekLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_WEEK_ENABLED", false);
		weekStartDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_VOICE", 1) + 1; // +1 to match Calendar's day of week enumeration starting at 1 for sunday
		weekReachedDay = PrefStore.getInt2("PREF_VOICELIMIT_WEEK_REACHED", -1);
		
		// Load the day limit settings
		dayLimit = PrefStore.getLong2("PREF_VOICELIMIT_DAY", 0L);
		dayLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_DAY_ENABLED", false);
		dayReachedDay = PrefStore.getInt2("PREF_VOICELIMIT_DAY_REACHED", -1);
		
		// Load the custom limit settings
		customLimit = PrefStore.getLong2("PREF_VOICELIMIT_CUSTOM", 0L);
		customLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_CUSTOM_ENABLED", false);
		customStartDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_VOICE", 1);
		customReachedMonth = PrefStore.getInt2("PREF_VOICELIMIT_CUSTOM_REACHED", -1);
		
        // Passed with customStartDay to TimeUtils.getPeriodBounds to size the custom period.
        customNumberDays = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_VOICE", 1);
		
		// The reached days come back from preferences, but times always start at -1, so a limit
		// loaded as reached has no reached time until it is crossed again.
		monthReachedTime = -1;
		weekReachedTime = -1;
		dayReachedTime = -1;
		customReachedTime = -1;
	}
	
	/**
	 * Query the call usage for the given period.
	 */
	private static int queryUsage(long start, long dtotal) {
		// Gives 0 when there are no current stats or the query returns null; otherwise the second
		// element of the counts array is the usage.
		final int[] c = MonitoringStats.getCurrent() != null ? MonitoringStats.queryCallCounts(start, dtotal) : null; 
		return c != null ? c[1] : 0;
	}

	/**
	 * Returns l only when a prior warning is due: the warning percentage is positive, warnings are
	 * enabled, usage has reached that share of the limit and the period is not yet marked reached.
	 * Otherwise it returns 0. Returning l also turns the warning flag off, so it fires once until
	 * a reach or a period reset turns it back on.
	 */
	private static int limitLevel(long usage, long limit, long reached, int l) {
		int limitVoice = PrefStore.getPriorWarningLimitVoice();
		// Example: limit 600 and warning percentage 80 give a threshold of 480; usage 500 with
		// reached -1 returns l.
		if ((limitVoice > 0) && (PrefStore.isPriorWarningVoiceEnabled()) && (usage >= limit * ((float) limitVoice * 0.01)) && (reached == -1)) {
			PrefStore.setPriorWarningVoiceEnabled(false);
		} else {
			l = 0;
		}
		
		return l;
	}
	
	/**
	 * Check all voice limits (TM+'s, as on the usage screen).
	 */
	public final void checkLimits() {
		// With this config flag false, no check runs and no listener is notified.
		if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			return;
		}
		// Alert user when limits are reached
		checkMonthLimit();
		// Each check is independent, so this order only sets the order in which listeners hear
		// about several levels in one call.
		checkDayLimit();
		checkWeekLimit();
		checkCustomLimit();
	}

	public final void checkMonthLimit() {
		final NetworkMonitor monitor = CoreMediator.getEngine();
		if (monitor != null) {
			// These reads refresh the engine's counter; the test below reads this instance's
			// fields, so fresh values take effect here when this object is that counter.
			monitor.usageCounter.monthLimit = PrefStore.getLong2("PREF_VOICELIMIT_MONTH", 0L);
			monitor.usageCounter.monthLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_MONTH_ENABLED", false);
			monitor.usageCounter.monthStartDay = PrefStore.getInt2("PREF_STARTDAY_MONTH_VOICE", 1);

			long usage = 0;
			int l = 0;
			
			if (this.monthLimitEnabled && (this.monthLimit > 0)) {
				usage = queryUsage(TimeUtils.getMonthStart(NetworkProvider.getCollector(),this.monthStartDay), NetworkProvider.getCollector().getStartTime());  
				// Example: a stored limit of 100 becomes 6000 before it is compared with usage.
				final long limit = this.monthLimit * 60;
				// Both the prior warning and a full reach report level 6, so listeners get the
				// same level for either case.
				l = limitLevel(usage, limit, this.monthReachedDay, 6);
				
				if ((usage >= limit) && (monthReachedDay == -1)) {
					l = 6;
					
					Calendar calendar = Calendar.getInstance();
					this.monthReachedTime = new Date().getTime();
					
					// Before the start day the current period began last month. Example: start day
					// 15 on 10 March stores Calendar.FEBRUARY (1).
					if (calendar.get(Calendar.DAY_OF_MONTH) < this.monthStartDay) {
						calendar.add(Calendar.MONTH, -1);
					}
					this.monthReachedDay = calendar.get(Calendar.MONTH);
					
					monitor.updateVoiceMonthLimit();
					PrefStore.setPriorWarningVoiceEnabled(true);
				}	
				// Check if month has changed
				Calendar calendar = Calendar.getInstance();
				// Without this reset the marker stays set after the period rolls over, and the
				// reach branch above would never fire again.
				if (calendar.get(Calendar.DAY_OF_MONTH) < this.monthStartDay) {
					calendar.add(Calendar.MONTH, -1);
					// This branch also clears and calls updateVoiceMonthLimit when no marker is
					// set, since -1 never equals a month, but it leaves the prior-warning flag as
					// it is.
					if (this.monthReachedDay != calendar.get(Calendar.MONTH)) {
						this.monthReachedDay = -1;
						this.monthReachedTime = -1;
						monitor.updateVoiceMonthLimit();
					}	
				} else {
					if (this.monthReachedDay >= 0 && this.monthReachedDay != calendar.get(Calendar.MONTH)) {
						this.monthReachedDay = -1;
						this.monthReachedTime = -1;
						PrefStore.setPriorWarningVoiceEnabled(true);
						monitor.updateVoiceMonthLimit();
					}
				}				
			}
			
			// A level is sent only when usage is positive and either a warning or a first reach
			// set l in this call.
			if (usage > 0 && l > 0) {
				final CoreMediator s = CoreMediator.getInstance();
				s.notifyListeners(usage, l);
			}
		}
	}
	
	public final void checkWeekLimit() {
		final NetworkMonitor monitor = CoreMediator.getEngine();
		if (monitor != null) {
			monitor.usageCounter.weekLimit = PrefStore.getLong2("PREF_VOICELIMIT_WEEK", 0L);
			monitor.usageCounter.weekLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_WEEK_ENABLED", false);
			monitor.usageCounter.weekStartDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_VOICE", 1) + 1;
			
			long usage = 0;
			int l = 0;	
			
			if (this.weekLimitEnabled && (this.weekLimit > 0)) {
				// The week start is a Calendar day-of-week value, matching the DAY_OF_WEEK
				// comparisons below.
				usage = queryUsage(TimeUtils.getWeekStart(NetworkProvider.getCollector(),this.weekStartDay), NetworkProvider.getCollector().getStartTime());  
				final long limit = this.weekLimit * 60;
				l = limitLevel(usage, limit, this.weekReachedDay, 7);
				
				if ((usage >= limit) && (weekReachedDay == -1)) {
					l = 7;

					Calendar calendar = Calendar.getInstance();
					calendar.setFirstDayOfWeek(Calendar.SUNDAY);
					this.weekReachedTime = new Date().getTime();
					
					// Stepping back a week selects the period's week, so the stored value is the
					// WEEK_OF_YEAR (weeks counted from Sunday) of the week the period started in.
					if (calendar.get(Calendar.DAY_OF_WEEK) < this.weekStartDay) {
						calendar.add(Calendar.WEEK_OF_YEAR, -1);
					}
					this.weekReachedDay = calendar.get(Calendar.WEEK_OF_YEAR);
					
					monitor.updateVoiceWeekLimit();
					PrefStore.setPriorWarningVoiceEnabled(true);
				}	
				// Check if week has changed
				Calendar calendar = Calendar.getInstance();
				calendar.setFirstDayOfWeek(Calendar.SUNDAY);
				// Example: preference 1 gives weekStartDay 2 (Monday); on a Sunday (1) the
				// period's week is the previous one.
				if (calendar.get(Calendar.DAY_OF_WEEK) < this.weekStartDay ) {
					calendar.add(Calendar.WEEK_OF_YEAR, -1);
					if (this.weekReachedDay != calendar.get(Calendar.WEEK_OF_YEAR)) {
						this.weekReachedDay = -1;
						this.weekReachedTime = -1;
						monitor.updateVoiceWeekLimit();
					}	
				} else {
					if (this.weekReachedDay >= 0 && this.weekReachedDay != calendar.get(Calendar.WEEK_OF_YEAR)) {
						this.weekReachedDay = -1;
						this.weekReachedTime = -1;
						PrefStore.setPriorWarningVoiceEnabled(true);
						monitor.updateVoiceWeekLimit();
					}
				}				
			}
			
			if (usage > 0 && l > 0) {
				final CoreMediator s = CoreMediator.getInstance();
				s.notifyListeners(usage, l);
			}
		}
	}
	
	public final void checkDayLimit() {
		final NetworkMonitor monitor = CoreMediator.getEngine();
		if (monitor != null) {
			monitor.usageCounter.dayLimit = PrefStore.getLong2("PREF_VOICELIMIT_DAY", 0L);
			monitor.usageCounter.dayLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_DAY_ENABLED", false);
			
			long usage = 0;
			int l = 0;	
			
			if (this.dayLimitEnabled && (this.dayLimit > 0)) {
				// Usage is counted from the start of today, and a reach stores today's day of
				// month.
				usage = queryUsage(TimeUtils.getStartOfDay(NetworkProvider.getCollector()), NetworkProvider.getCollector().getStartTime());  
				final long limit = this.dayLimit * 60;
				l = limitLevel(usage, limit, this.dayReachedDay, 5);
				
				if ((usage >= limit) && (this.dayReachedDay == -1)) {
					l = 5;
					this.dayReachedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					this.dayReachedTime = new Date().getTime();
				}	
				// Check if day has changed
				if (this.dayReachedDay >= 0 && this.dayReachedDay != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
					this.dayReachedDay = -1;
					this.dayReachedTime = -1;
					PrefStore.setPriorWarningVoiceEnabled(true);
				}			
				// When the day limit is enabled, this update runs on every check, unlike the month
				// and week checks.
				monitor.updateVoiceDayLimit();
			}
			
			if (usage > 0 && l > 0) {
				final CoreMediator s = CoreMediator.getInstance();
				s.notifyListeners(usage, l);
			}
		}
	}
	
	public final void checkCustomLimit() {
		try {
			final NetworkMonitor monitor = CoreMediator.getEngine();
			if (monitor != null) {
				monitor.usageCounter.customLimit = PrefStore.getLong2("PREF_VOICELIMIT_CUSTOM", 0L);
				monitor.usageCounter.customLimitEnabled = PrefStore.getBoolean2("PREF_VOICELIMIT_CUSTOM_ENABLED", false);
				monitor.usageCounter.customStartDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_VOICE", 1);
				monitor.usageCounter.customNumberDays = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_VOICE", 1);
	
				long usage = 0;
				int l = 0;
				
				if (this.customLimitEnabled && (this.customLimit > 0)) {
					// The first bound is passed as the query start and the second as its other
					// argument, in the same positions the other checks use.
					final long[] period = TimeUtils.getPeriodBounds(NetworkProvider.getCollector(), this.customStartDay, this.customNumberDays);
					usage = queryUsage(period[0], period[1]);  
					final long limit = this.customLimit * 60;
					l = limitLevel(usage, limit, this.customReachedMonth, 8);
					
					if ((usage >= limit) && (this.customReachedMonth == -1)) {
						l = 8;
						
						Calendar calendar = Calendar.getInstance();
						this.customReachedTime = new Date().getTime();
						
						// The custom marker is a month worked out from customStartDay, even though
						// customNumberDays sets the period's length.
						if (calendar.get(Calendar.DAY_OF_MONTH) < this.customStartDay) {
							calendar.add(Calendar.MONTH, -1);
						}
						this.customReachedMonth = calendar.get(Calendar.MONTH);
						
						monitor.updateVoiceCustomLimit();
						PrefStore.setPriorWarningVoiceEnabled(true);
					}	
					// Check if month has changed
					Calendar calendar = Calendar.getInstance();
					if (calendar.get(Calendar.DAY_OF_MONTH) < this.customStartDay) {
						calendar.add(Calendar.MONTH, -1);
						if (this.customReachedMonth != calendar.get(Calendar.MONTH)) {
							this.customReachedMonth = -1;
							this.customReachedTime = -1;
							monitor.updateVoiceCustomLimit();
						}	
					} else {
						if (this.customReachedMonth >= 0 && this.customReachedMonth != calendar.get(Calendar.MONTH)) {
							this.customReachedMonth = -1;
							this.customReachedTime = -1;
							PrefStore.setPriorWarningVoiceEnabled(true);
							monitor.updateVoiceCustomLimit();
						}
					}				
				}
				
				if (usage > 0 && l > 0) {
					final CoreMediator s = CoreMediator.getInstance();
					s.notifyListeners(usage, l);	
				}				
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Reached limits.
	 */
	public final void resetMonthReachedTime() {
		// Clearing only the time leaves the reached marker set, so the limit does not fire again
		// until the period changes.
		this.monthReachedTime = -1;
	}
	
	public final long getMonthReachedTime() {
		// Returns -1 unless the limit was reached since this object was built or since the last
		// reset.
		return this.monthReachedTime;
	}
	
	public final int getMonthReachedDay() {
		// The value is a 0-based Calendar.MONTH, not a day.
		return this.monthReachedDay;
	}
	
	public final void resetMonthReachedDay() {
		// Setting -1 lets the next check that finds usage at or over the limit record it and
		// notify again.
		this.monthReachedDay = -1;
	}
	
	public final void resetWeekReachedTime() {
		this.weekReachedTime = -1;
	}
	
	public final long getWeekReachedTime() {
		return this.weekReachedTime;
	}

	public final int getWeekReachedDay() {
		// The value is a Calendar.WEEK_OF_YEAR, or -1.
		return this.weekReachedDay;
	}

	public final void resetWeekReachedDay() {
		// After this, the week check can record a reach and notify again in the same period.
		this.weekReachedDay = -1;
	}

	public final void resetDayReachedTime() {
		this.dayReachedTime = -1;
	}
	
	public final long getDayReachedTime() {
		return this.dayReachedTime;
	}
	
	public final int getDayReachedDay() {
		// The value is a Calendar.DAY_OF_MONTH, or -1.
		return this.dayReachedDay;
	}	

	public final void resetDayReachedDay() {
		// After this, the day check can record a reach and notify again on the same day.
		this.dayReachedDay = -1;
	}	

	public final void resetCustomReachedTime() {
		this.customReachedTime = -1;
	}
	
	public final long getCustomReachedTime() {
		return this.customReachedTime;
	}
	
	public final int getCustomReachedMonth() {
		// Like the month marker, this is a 0-based Calendar.MONTH, or -1.
		return this.customReachedMonth;
	}
	
	public final void resetCustomReachedMonth() {
		// After this, the custom check can record a reach and notify again within the same period.
		this.customReachedMonth = -1;
	}	
}
