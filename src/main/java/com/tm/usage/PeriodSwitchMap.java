package com.tm.usage;

/**
 * Maps a UsagePeriod value (index value - 1) to the case number UsageStatsActivity switches on:
 * 1 no chart, 2 first chart, 3 second chart, 4 both charts.
 */
final class PeriodSwitchMap {
    static final int[] periodIndexMap = {
            UsagePeriod.NO_CHART, UsagePeriod.FIRST_CHART, UsagePeriod.SECOND_CHART, UsagePeriod.BOTH_CHARTS };

    private PeriodSwitchMap() {
    }
}
