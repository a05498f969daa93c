package com.tm.usage;

/**
 * Which charts UsageStatsActivity shows. The values start at 1 because the activity uses them,
 * minus one, as an index into PeriodSwitchMap.periodIndexMap.
 */
final class UsagePeriod {
    static final int NO_CHART = 1;
    static final int FIRST_CHART = 2;
    static final int SECOND_CHART = 3;
    static final int BOTH_CHARTS = 4;

    private UsagePeriod() {
    }
}
