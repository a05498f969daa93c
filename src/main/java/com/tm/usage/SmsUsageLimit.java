/*
 * Holds an SMS limit and saves it under the SMS preference keys. applyLimit switches off the
 * month, week, day and custom SMS slots, stores the SMS warning flag and threshold, and fills just
 * the slot chosen by period. It then commits and calls persist to run the matching LimitChecker
 * SMS check.
 */
package com.tm.usage;

import com.tm.prefs.local.LimitChecker;
import com.tm.prefs.local.PrefsEditor;
import com.tm.prefs.local.TmPreferences;

public final class SmsUsageLimit extends UsageLimit {
    /**
     * The SMS limit value, saved under the chosen slot's PREF_SMSLIMIT key; it is 0 until
     * setLimitBytes runs.
     */
    private long limitBytes;

    SmsUsageLimit() {
        // 2 marks the SMS kind; the data subclass uses 0.
        limitType = 2;
    }

    public final void setLimitBytes(long l) {
        limitBytes = l;
    }

    @Override
    final void persist() {
        LimitChecker limitChecker = new LimitChecker();

        // Period 0 is month, 1 week, 2 day and 3 custom, the same order as applyLimit; other
        // values return without a check.
        switch (period) {
            case 0:
                limitChecker.checkSmsMonthLimit();
                return;
            case 1:
                limitChecker.checkSmsWeekLimit();
                return;
            case 2:
                limitChecker.checkSmsDayLimit();
                return;
            case 3:
                limitChecker.checkSmsCustomLimit();
                return;
            default:
                return;
        }
    }

    public final long getLimitBytes() {
        return limitBytes;
    }

    public final void applyLimit() {
        TmPreferences.setSmsLimitPlaySound(limitEnabled);
        PrefsEditor editor = new PrefsEditor();
        // Clearing all four flags first keeps at most one slot enabled after the switch; a period
        // outside 0 to 3 leaves all four SMS flags false.
        editor.putBoolean("PREF_SMSLIMIT_MONTH_ENABLED", false);
        editor.putBoolean("PREF_SMSLIMIT_WEEK_ENABLED", false);
        editor.putBoolean("PREF_SMSLIMIT_DAY_ENABLED", false);
        editor.putBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
        editor.putBoolean("KEY_PRIOR_WARNING_LIMIT_SMS_ENABLED", warningEnabled);
        editor.putInt("KEY_PRIOR_WARNING_LIMIT_SMS", priorWarningLimit);

        switch (period) {
            case 0:
                editor.putBoolean("PREF_SMSLIMIT_MONTH_ENABLED", true);
                editor.putLong("PREF_SMSLIMIT_MONTH", limitBytes);
                editor.putInt("PREF_STARTDAY_MONTH_SMS", startDay);
                editor.putInt("PREF_SMSLIMIT_MONTH_REACHED", reachedValue);
                editor.putLong("PREF_SMSLIMIT_MONTH_TIMESTAMP", timestamp);
                break;
            case 1:
                editor.putBoolean("PREF_SMSLIMIT_WEEK_ENABLED", true);
                editor.putLong("PREF_SMSLIMIT_WEEK", limitBytes);
                editor.putInt("PREF_STARTDAY_WEEK_SMS", startDay);
                editor.putInt("PREF_SMSLIMIT_WEEK_REACHED", reachedValue);
                editor.putLong("PREF_SMSLIMIT_WEEK_TIMESTAMP", timestamp);
                break;
            // Unlike the other slots, the day slot stores no start day; only custom also saves
            // numberDay.
            case 2:
                editor.putBoolean("PREF_SMSLIMIT_DAY_ENABLED", true);
                editor.putLong("PREF_SMSLIMIT_DAY", limitBytes);
                editor.putInt("PREF_SMSLIMIT_DAY_REACHED", reachedValue);
                editor.putLong("PREF_SMSLIMIT_DAY_TIMESTAMP", timestamp);
                break;
            case 3:
                editor.putBoolean("PREF_SMSLIMIT_CUSTOM_ENABLED", true);
                editor.putLong("PREF_SMSLIMIT_CUSTOM", limitBytes);
                editor.putInt("PREF_STARTDAY_CUSTOM_SMS", startDay);
                editor.putInt("PREF_NUMBERDAY_CUSTOM_SMS", numberDay);
                editor.putInt("PREF_SMSLIMIT_CUSTOM_REACHED", reachedValue);
                editor.putLong("PREF_SMSLIMIT_CUSTOM_TIMESTAMP", timestamp);
                break;
        }
        // persist runs after commit, so the check follows the completed write.
        editor.commit();
        persist();
    }
}
