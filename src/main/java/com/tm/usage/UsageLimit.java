/*
 * Shared state for a usage limit: period, start day, day count, warning settings, reached value,
 * timestamp, and an active flag that callers pass on as the roaming flag. Subclasses fill these
 * through the setters, write them out in their own applyLimit, then run persist for the
 * period-specific check.
 */
package com.tm.usage;

import com.tm.database.TimeUtils;
import com.tm.resources.PreferenceResources;
import com.zalrerix.monitoring.CoreMediator;

public abstract class UsageLimit {
    boolean active = false;
    int limitType;
    int period;
    int startDay;

    int priorWarningLimit;
    boolean limitEnabled;
    boolean warningEnabled;
    int reachedValue;
    long timestamp;
    long startTime;
    long endTime;
    int numberDay;

    public final String getPeriodName() {
        // period indexes the localized period-name array directly, so a period beyond that array
        // throws ArrayIndexOutOfBoundsException.
        return CoreMediator.getContext().getResources().getStringArray(PreferenceResources.radioopt_limit_periods)[period];
    }

    public final void setPeriod(int p) {
        period = p;
    }

    public final void setWarningEnabled(boolean e) {
        warningEnabled = e;
    }

    public final int getPeriod() {
        return period;
    }

    public final void setPriorWarningLimit(int l) {
        priorWarningLimit = l;
    }

    public final void setLimitEnabled(boolean e) {
        limitEnabled = e;
    }

    public final int getElapsedDays() {
        // Whole days between startTime and endTime in either order, truncated: a span of two and a
        // half days gives 2.
        return (int) (Math.abs(endTime - startTime) / TimeUtils.MILLIS_PER_DAY);
    }

    public final void setStartDay(int d) {
        startDay = d;
    }

    public final void setNumberDay(int d) {
        numberDay = d;
    }

    abstract void persist();

    public final boolean isReached() {
        // 0 counts as reached; only a negative value means not reached.
        return reachedValue >= 0;
    }

    public final boolean isWarningEnabled() {
        return warningEnabled;
    }

    public final int getPriorWarningLimit() {
        return priorWarningLimit;
    }

    public final boolean isLimitEnabled() {
        return limitEnabled;
    }

    public final int getStartDay() {
        return startDay;
    }

    public final int getNumberDay() {
        return numberDay;
    }
}
