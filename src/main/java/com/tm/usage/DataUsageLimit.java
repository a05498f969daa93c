/*
 * Holds a data-traffic limit and saves it to preferences. applyLimit turns off the month, week,
 * day and custom traffic slots and saves the data warning flag and threshold. It then fills only
 * the slot chosen by period with limitBytes, startDay, reachedValue and timestamp. After commit it
 * calls persist, which runs the LimitChecker traffic check for the same period.
 */
package com.tm.usage;

import com.tm.prefs.local.LimitChecker;
import com.tm.prefs.local.PrefsEditor;
import com.tm.prefs.local.TmPreferences;

public final class DataUsageLimit extends UsageLimit {
    /**
     * Saved under the chosen slot's PREF_TRAFFICLIMIT key; 0 until setLimitBytes is called.
     */
    private long limitBytes = 0;

    DataUsageLimit() {
        // 0 marks the data kind; SmsUsageLimit uses 2.
        limitType = 0;
    }

    public final void setLimitBytes(long l) {
        limitBytes = l;
    }

    @Override
    final void persist() {
        LimitChecker limitChecker = new LimitChecker();

        // Periods 0 to 3 are month, week, day and custom, matching applyLimit's key groups; any
        // other value runs no check.
        switch (period) {
            case 0:
                limitChecker.checkTrafficMonthLimit();
                break;
            case 1:
                limitChecker.checkTrafficWeekLimit();
                break;
            case 2:
                limitChecker.checkTrafficDayLimit();
                break;
            case 3:
                limitChecker.checkTrafficCustomLimit();
                break;
        }
    }

    public final long getLimitBytes() {
        return limitBytes;
    }

    public final void applyLimit() {
        TmPreferences.setDataLimitPlaySound(limitEnabled);
        PrefsEditor editor = new PrefsEditor();
        // All four slots are switched off first, so a period of 0 to 3 leaves exactly one enabled;
        // any other period leaves all four off but still saves the warning keys.
        editor.putBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", false);
        editor.putBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", false);
        editor.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", false);
        editor.putBoolean("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", false);
        editor.putBoolean("KEY_PRIOR_WARNING_LIMIT_DATA_ENABLED", warningEnabled);
        editor.putInt("KEY_PRIOR_WARNING_LIMIT_DATA", priorWarningLimit);

        switch (period) {
            case 0:
                editor.putBoolean("PREF_TRAFFICLIMIT_MONTH_ENABLED", true);
                editor.putLong("PREF_TRAFFICLIMIT_MONTH", limitBytes);
                editor.putInt("PREF_STARTDAY_MONTH", startDay);
                editor.putInt("PREF_TRAFFICLIMIT_MONTH_REACHED", reachedValue);
                editor.putLong("PREF_TRAFFICLIMIT_MONTH_TIMESTAMP", timestamp);
                break;
            case 1:
                editor.putBoolean("PREF_TRAFFICLIMIT_WEEK_ENABLED", true);
                editor.putLong("PREF_TRAFFICLIMIT_WEEK", limitBytes);
                editor.putInt("PREF_STARTDAY_WEEK", startDay);
                editor.putInt("PREF_TRAFFICLIMIT_WEEK_REACHED", reachedValue);
                editor.putLong("PREF_TRAFFICLIMIT_WEEK_TIMESTAMP", timestamp);
                break;
            // The day slot saves no start day; custom alone also saves numberDay.
            case 2:
                editor.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", true);
                editor.putLong("PREF_TRAFFICLIMIT_DAY", limitBytes);
                editor.putInt("PREF_TRAFFICLIMIT_DAY_REACHED", reachedValue);
                editor.putLong("PREF_TRAFFICLIMIT_DAY_TIMESTAMP", timestamp);
                break;
            case 3:
                editor.putBoolean("PREF_TRAFFICLIMIT_CUSTOM_ENABLED", true);
                editor.putLong("PREF_TRAFFICLIMIT_CUSTOM", limitBytes);
                editor.putInt("PREF_STARTDAY_CUSTOM", startDay);
                editor.putInt("PREF_NUMBERDAY_CUSTOM", numberDay);
                editor.putInt("PREF_TRAFFICLIMIT_CUSTOM_REACHED", reachedValue);
                editor.putLong("PREF_TRAFFICLIMIT_CUSTOM_TIMESTAMP", timestamp);
                break;
        }

        // The LimitChecker call in persist comes only after these writes are committed.
        editor.commit();
        persist();
    }
}
