/*
 * Builds chart series and count summaries from the statistics store and the receiver tracker.
 * getPeriodChart and getSignalChart share queryPeriodData, which turns a period code and stored
 * start-day preferences into a day-aligned range and loads two histograms over it; both charts
 * then pass each matrix through a RegionConfig filter. The query*Counts helpers sum record types
 * over a given range, split by a 0 or 1 flag, with some sums likewise passed through RegionConfig.
 * All methods except getCurrent are static and reach storage through CoreMediator.getMonitor() and
 * getEngine().
 */
package com.zalrerix.monitoring;

import com.tm.config.RegionConfig;
import com.tm.database.CodecUtils;
import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.mobility.CellTrafficTracker;
import com.tm.network.NetworkProvider;
import com.tm.prefs.local.PrefStore;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Provides monitoring statistics.
 */
public final class MonitoringStats
{
    /**
     * Package-private; the instance that callers see comes from the engine's getStatsCollector.
     */
    MonitoringStats()
    {
    }

    /**
     * Returns null when CoreMediator has no engine; otherwise returns the engine's collector.
     */
    public static MonitoringStats getCurrent()
    {
        if(CoreMediator.getEngine() == null)
            return null;
        else
            return CoreMediator.getEngine().getStatsCollector();
    }

    /**
     * Provides time series histogram of the given record types.
     *
     * @param period -   0 for the month, 1 for the week, 3 for the custom period,
     *               otherwise the last 30 days
     * @param compare - query type 12 instead of types 1, 6 and 9 if value is true
     * @return Collection of the two series in hash table form, or null if not available
     */
    public static HashMap getPeriodChart(int period, boolean compare)
    {
        HashMap result = null;
        int requestTypes[];
        Vector histogram;
        if(compare)
        {
            int types[] = {
                    12
            };
            requestTypes = types;
        } else
        {
            int types[] = {
                    1, 6, 9
            };
            requestTypes = types;
        }
        histogram = queryPeriodData(period, requestTypes);
        // queryPeriodData always adds two elements, so this check passes unless the query throws;
        // the result is still null if either filtered matrix is null.
        if(histogram.size() >= 2)
        {
            // Element 0 (loaded with flag 1) becomes KEY_SERIES_1 and element 1 (flag 0) becomes
            // KEY_SERIES_0, so the keys run opposite to the vector order.
            long majorChart[][] = (long[][])histogram.elementAt(0);
            majorChart = RegionConfig.getInstance().passLongMatrix(majorChart);
            long minorChart[][] = (long[][])histogram.elementAt(1);
            minorChart = RegionConfig.getInstance().passLongMatrix(minorChart);
            if(majorChart != null && minorChart != null)
            {
                result = new HashMap();
                result.put("KEY_SERIES_0", minorChart);
                result.put("KEY_SERIES_1", majorChart);
            }
        }
        return result;
    }

    /**
     * Both histograms cover the same range and types and differ only in the final flag array: 1
     * for the first element and 0 for the second.
     */
    private static Vector queryPeriodData(int period, int requestTypes[])
    {
        java.util.Calendar calendar;
        Vector resultValues = new Vector(2);
        long periodStart;
        long periodEnd;
        long startTime;
        int periodDays;
        // All start-day preferences default to 1; the week value is shifted up by one before use,
        // so its default becomes 2.
        int calendarDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
        int weekDay = PrefStore.getInt2("PREF_STARTDAY_WEEK", 1) + 1;
        int customOffset = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
        int customDuration = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 1);
        TimeSpan period_found = NetworkProvider.getCollector();
        // Period codes: 0 is a month from calendarDay, 1 is a week from weekDay, and 3 is a custom
        // range of customDuration days; any other value, including 2, gives the last 30 days.
        switch(period)
        {
            case 0:
                startTime = TimeUtils.getMonthStart(period_found, calendarDay);
                periodDays = TimeUtils.getPeriodLength(period_found, calendarDay);
                break;
            case 1:
                startTime = TimeUtils.getWeekStart(period_found, weekDay);
                periodDays = TimeUtils.getWeekdayIndex(period_found, weekDay);
                break;
            case 3:
                long period1[] = TimeUtils.getPeriodBounds(period_found, customOffset, customDuration);
                startTime = period1[0];
                periodDays = customDuration;
                break;
            default:
                // Example: a start 30 days back, aligned by startOfDay below, plus 31 calendar
                // days reaches one day past the start of the current day, so today's records fall
                // inside the range.
                startTime = System.currentTimeMillis() - 30L * TimeUtils.MILLIS_PER_DAY;
                periodDays = 31;
                break;
        }
        startTime = CodecUtils.startOfDay(startTime);
        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(startTime);
        periodStart = calendar.getTimeInMillis();
        // The span is counted in calendar days rather than fixed 24-hour blocks.
        calendar.add(Calendar.DAY_OF_YEAR, periodDays);
        periodEnd = calendar.getTimeInMillis();
        // A StatsDao must be available here; the count helpers below need one as well.
        long callVotes[][] = CoreMediator.getMonitor().loadCdrHistogram(periodStart, periodEnd, requestTypes, new int[] {
                1
        });
        long dataVotes[][] = CoreMediator.getMonitor().loadCdrHistogram(periodStart, periodEnd, requestTypes, new int[] {
                0
        });
        resultValues.add(callVotes);
        resultValues.add(dataVotes);
        return resultValues;
    }

    /**
     * Returns six counts for the type sets {0,5,8}, {1,6,9} and {2,7,10}, in queryCountsByType's
     * slot order.
     */
    static int[] queryCallCounts(long from, long till)
    {
        int onData[] = {
                0, 5, 8
        };
        int outData[] = {
                1, 6, 9
        };
        int missedData[] = {
                2, 7, 10
        };
        return queryCountsByType(from, till, onData, outData, missedData);
    }

    /**
     * Slots 0 to 2 hold sums with flag 0 and slots 3 to 5 hold sums with flag 1, each group
     * ordered on, out, missed. Missed sums are stored raw, while the others pass through labelInt,
     * stampInt, noteInt and markInt; six database sums run per call.
     */
    private static int[] queryCountsByType(long fromTime, long tillTime, int onCallType[], int outCallType[], int missedCallType[])
    {
        int typeHint[] = {
                0, 0, 0, 0, 0, 0
        };
        int onCalls = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, onCallType, 0);
        int outCalls = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, outCallType, 0);
        int missedCalls = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, missedCallType, 0);
        typeHint[0] = RegionConfig.getInstance().labelInt(onCalls);
        typeHint[1] = RegionConfig.getInstance().stampInt(outCalls);
        typeHint[2] = missedCalls;
        int onCallsFlagged = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, onCallType, 1);
        int outCallsFlagged = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, outCallType, 1);
        int missedCallsFlagged = CoreMediator.getMonitor().sumCdrStatistics(fromTime, tillTime, missedCallType, 1);
        typeHint[3] = RegionConfig.getInstance().noteInt(onCallsFlagged);
        typeHint[4] = RegionConfig.getInstance().markInt(outCallsFlagged);
        typeHint[5] = missedCallsFlagged;
        return typeHint;
    }

    /**
     * Provides the three summary series of the receiver tracker.
     *
     * @param period -   period passed to the tracker
     * @param samples - use the offline summary instead of the traffic summary if value is true
     * @return Collection of the three series in hash table form, or null if not available
     */
    public static HashMap getDataChart(int period, boolean samples)
    {
        HashMap result = null;
        NetworkMonitor monitor = CoreMediator.getEngine();
        if(monitor == null)
            return null;
        CellTrafficTracker tracker = monitor.receiverTracker;
        if(tracker == null)
            return null;
        tracker.updateDay();
        Vector histogram;
        if(samples)
            histogram = tracker.getOfflineSummary(period);
        else
            histogram = tracker.getTrafficSummary(period);
        // Unlike the period charts, keys follow the vector order, with element 0 going to
        // KEY_SERIES_0; with fewer than three elements the result is null.
        if(histogram.size() >= 3)
        {
            long dataVotes[][] = (long[][])histogram.elementAt(0);
            long downlinkVotes[][] = (long[][])histogram.elementAt(1);
            long uplinkVotes[][] = (long[][])histogram.elementAt(2);
            result = new HashMap();
            result.put("KEY_SERIES_0", dataVotes);
            result.put("KEY_SERIES_1", downlinkVotes);
            result.put("KEY_SERIES_2", uplinkVotes);
        }
        return result;
    }

    /**
     * Same six-slot layout as queryCallCounts, using the single types 11, 12 and 13.
     */
    static int[] queryDataCounts(long from, long till)
    {
        int onData[] = {
                11
        };
        int outData[] = {
                12
        };
        int missedData[] = {
                13
        };
        return queryCountsByType(from, till, onData, outData, missedData);
    }

    /**
     * Signal counterpart of getPeriodChart: type 16 when compare is true, otherwise 3, 14 and 15,
     * filtered by keepLongMatrix, with the same swapped series keys and null cases.
     */
    public static HashMap getSignalChart(int period, boolean compare)
    {
        HashMap result = null;
        int requestTypes[];
        Vector histogram;
        if(compare)
        {
            int types[] = {
                    16
            };
            requestTypes = types;
        } else
        {
            int types[] = {
                    3, 14, 15
            };
            requestTypes = types;
        }
        histogram = queryPeriodData(period, requestTypes);
        if(histogram.size() >= 2)
        {
            long majorChart[][] = (long[][])histogram.elementAt(0);
            majorChart = RegionConfig.getInstance().keepLongMatrix(majorChart);
            long minorChart[][] = (long[][])histogram.elementAt(1);
            minorChart = RegionConfig.getInstance().keepLongMatrix(minorChart);
            if(majorChart != null && minorChart != null)
            {
                result = new HashMap();
                result.put("KEY_SERIES_0", minorChart);
                result.put("KEY_SERIES_1", majorChart);
            }
        }
        return result;
    }

    /**
     * Uses the same types as the non-compare signal chart; slot 0 is the flag-0 sum through
     * trackInt and slot 1 is the flag-1 sum through logInt.
     */
    static int[] querySignalCounts(long from, long till)
    {
        int signalTypes[] = {
                3, 14, 15
        };
        int signalCount = CoreMediator.getMonitor().sumCdrStatistics(from, till, signalTypes, 0);
        int flaggedSignalCount = CoreMediator.getMonitor().sumCdrStatistics(from, till, signalTypes, 1);
        int typeHint[] = new int[2];
        typeHint[0] = RegionConfig.getInstance().trackInt(signalCount);
        typeHint[1] = RegionConfig.getInstance().logInt(flaggedSignalCount);
        return typeHint;
    }
}
