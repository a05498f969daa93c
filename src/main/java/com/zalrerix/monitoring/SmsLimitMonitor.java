/*
 * Counts sent, received and failed SMS and checks the totals against day, week, month and
 * custom-period limits read from preferences. countSinceLastCheck walks from lastCheckTime to now
 * in day slices; countSms handles each slice by reading SmsCounter, raising the totals and the
 * sample for the tracker's state, storing samples with upsertCdrStatistic, writing a log string
 * and advancing lastCheckTime. When the core.flag.tmplus config flag is set, four checks then
 * count their period through MonitoringStats, mark the period and time when a limit is crossed,
 * clear the marks when the period rolls over, and notify listeners with a limit id.
 */
package com.zalrerix.monitoring;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.tm.database.TimeUtils;
import com.tm.mobility.CellTrafficTracker;
import com.tm.network.NetworkProvider;
import com.tm.permission.PermissionHelper;
import com.tm.prefs.local.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SmsLimitMonitor implements StatusSource {

    /**
     * Running totals seeded in the constructor from MonitoringStats for the current month and
     * raised by countSms; sentCount takes element 0 and receivedCount element 1 of the stats
     * array.
     */
    int sentCount;
    int receivedCount;
    /**
     * Start of the next SMS window: countSms queries [lastCheckTime, end) and then moves it to
     * end, so no interval is counted twice.
     */
    long lastCheckTime;
    private int startDayMonth;
    /**
     * DAY_OF_WEEK value (Sunday = 1) on which the week period begins, already one above the stored
     * preference.
     */
    private int weekStartDay;
    private int customStartDay;
    /**
     * Each *Reached field is -1 while its limit is unmarked; once crossed it holds a period
     * marker: day of month for the day limit, WEEK_OF_YEAR for the week limit, the 0-based MONTH
     * for month and custom. The matching *Time field holds the millisecond time of that crossing,
     * or -1.
     */
    private int dayReached;
    private long dayTime;
    private int weekReached;
    private long weekTime;
    private int monthReached;
    private long monthTime;
    private int customReached;
    private long customTime;

    private long monthLimit;
    private boolean monthLimitEnabled;
    private long weekLimit;
    private boolean weekLimitEnabled;
    private long dayLimit;
    private boolean dayLimitEnabled;
    private long customLimit;
    private boolean customLimitEnabled;

    /**
     * Length in days of the custom period, passed with customStartDay to
     * TimeUtils.getPeriodBounds.
     */
    private int customDayCount;
    /**
     * Last state read from the stats tracker; 1, 2 and 3 route counts to the home, work and other
     * samples, any other value (0 initially) to the unknown ones, and the value is kept when no
     * tracker is found.
     */
    private int state;
    private CellTrafficTracker tracker;
    /**
     * Per-day accumulators, one per tracker state and direction; countSms adds received counts to
     * the *Incoming and sent counts to the *Outgoing samples through their cellId field, and
     * countSinceLastCheck zeroes them and moves their timestamp at each new day.
     */
    final NetworkSample unknownIncoming = new NetworkSample(3, 1);
    final NetworkSample unknownOutgoing = new NetworkSample(3, 0);
    final NetworkSample homeIncoming = new NetworkSample(14, 1);
    final NetworkSample homeOutgoing = new NetworkSample(14, 0);
    final NetworkSample workIncoming = new NetworkSample(15, 1);
    final NetworkSample workOutgoing = new NetworkSample(15, 0);
    final NetworkSample otherIncoming = new NetworkSample(16, 1);
    final NetworkSample otherOutgoing = new NetworkSample(16, 0);

    SmsLimitMonitor() {
        startDayMonth = 1;
        weekStartDay = 0;
        customStartDay = 0;
        state = 0;
        long l = System.currentTimeMillis();
        lastCheckTime = l;
        unknownIncoming.timestamp = l;
        unknownOutgoing.timestamp = l;
        homeIncoming.timestamp = l;
        homeOutgoing.timestamp = l;
        workIncoming.timestamp = l;
        workOutgoing.timestamp = l;
        otherIncoming.timestamp = l;
        otherOutgoing.timestamp = l;
        unknownIncoming.cellId = 0;
        unknownOutgoing.cellId = 0;
        homeIncoming.cellId = 0;
        homeOutgoing.cellId = 0;
        workIncoming.cellId = 0;
        workOutgoing.cellId = 0;
        otherIncoming.cellId = 0;
        otherOutgoing.cellId = 0;
        int ai[] = null;
        // The totals are seeded only when MonitoringStats has a current instance and returns
        // counts; otherwise both stay 0.
        if (MonitoringStats.getCurrent() != null) {
            int i = PrefStore.getStartDayMonth();
            long s1 = TimeUtils.getMonthStart(NetworkProvider.getCollector(), i);
            ai = MonitoringStats.querySignalCounts(s1, NetworkProvider.getCollector().getStartTime());
        }
        if (ai != null) {
            sentCount = ai[0];
            receivedCount = ai[1];
        }
        monthLimit = PrefStore.getLong2("PREF_SMSLIMIT_MONTH", 0L);
        monthLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_MONTH_ENABLED", false);
        startDayMonth = PrefStore.getInt2("PREF_STARTDAY_MONTH_SMS", 1);
        monthReached = PrefStore.getInt2("PREF_SMSLIMIT_MONTH_REACHED", -1);
        weekLimit = PrefStore.getLong2("PREF_SMSLIMIT_WEEK", 0L);
        weekLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_WEEK_ENABLED", false);
        // The stored week start day is shifted up by one before it is compared with
        // calendar.get(Calendar.DAY_OF_WEEK) in checkWeekLimit, so a stored 1 becomes 2.
        weekStartDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_SMS", 1) + 1;
        weekReached = PrefStore.getInt2("PREF_SMSLIMIT_WEEK_REACHED", -1);
        dayLimit = PrefStore.getLong2("PREF_SMSLIMIT_DAY", 0L);
        dayLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_DAY_ENABLED", false);
        dayReached = PrefStore.getInt2("PREF_SMSLIMIT_DAY_REACHED", -1);
        customLimit = PrefStore.getLong2("PREF_SMSLIMIT_CUSTOM", 0L);
        customLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
        customStartDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_SMS", 1);
        customReached = PrefStore.getInt2("PREF_SMSLIMIT_CUSTOM_REACHED", -1);
        customDayCount = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_SMS", 1);
        // The timestamps are not loaded from preferences, so they start at -1 on each construction
        // even when a *Reached value was restored.
        monthTime = -1L;
        weekTime = -1L;
        dayTime = -1L;
        customTime = -1L;
    }

    /**
     * Counts one window [lastCheckTime, l) and returns sent plus received; failed messages are
     * stored and logged but not added. Example: 2 sent and 1 received with tracker state 2 add 2
     * to sentCount and workOutgoing, 1 to receivedCount and workIncoming, and return 3.
     */
    private int countSms(long l) {
        int i;
        int j;
        int glen;
        i = SmsCounter.countSent(lastCheckTime, l);
        j = SmsCounter.countReceived(lastCheckTime, l);
        glen = 0;
        int ai[] = SmsCounter.countErrors(lastCheckTime, l);
        CellTrafficTracker cellTrafficTracker;
        // The tracker is fetched from CoreMediator only while none is cached; once found it is
        // kept for later calls.
        if (tracker != null)
            cellTrafficTracker = tracker;
        else
            cellTrafficTracker = null;
        CoreMediator coremediator;
        if (cellTrafficTracker == null) {
            coremediator = CoreMediator.getInstance();
            if (coremediator != null)
                cellTrafficTracker = coremediator.getStatsHelper();
        }
        tracker = cellTrafficTracker;
        if (tracker != null)
            state = tracker.getState();
        ArrayList arraylist;
        arraylist = new ArrayList();
        if (i > 0) {
            sentCount = sentCount + i;
            if (state == 1) {
                homeOutgoing.cellId = i + homeOutgoing.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(homeOutgoing);
            } else if (state == 2) {
                workOutgoing.cellId = i + workOutgoing.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(workOutgoing);
            } else if (state == 3) {
                otherOutgoing.cellId = i + otherOutgoing.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(otherOutgoing);
            } else {
                unknownOutgoing.cellId = i + unknownOutgoing.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(unknownOutgoing);
            }
            // Besides the running day sample, a separate sample holding only this window's count
            // is logged, stamped with the window start.
            NetworkSample networksample = new NetworkSample(3, 0);
            networksample.timestamp = lastCheckTime;
            networksample.cellId = i;
            arraylist.add(networksample);
        }
        if (j > 0) {
            receivedCount = receivedCount + j;
            if (state == 1) {
                homeIncoming.cellId = j + homeIncoming.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(homeIncoming);
            } else if (state == 2) {
                workIncoming.cellId = j + workIncoming.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(workIncoming);
            } else if (state == 3) {
                otherIncoming.cellId = j + otherIncoming.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(otherIncoming);
            } else {
                unknownIncoming.cellId = j + unknownIncoming.cellId;
                CoreMediator.getMonitor().upsertCdrStatistic(unknownIncoming);
            }
            NetworkSample networksample1 = new NetworkSample(3, 1);
            networksample1.timestamp = lastCheckTime;
            networksample1.cellId = j;
            arraylist.add(networksample1);
        }
        if (ai.length > 0) {
            // pairs of (error code, count)
            for (int k = 0; k < ai.length; k += 2) {
                int l1 = ai[k];
                int i2 = ai[k + 1];
                if (i2 <= 0) {
                    continue;
                }
                // Each failed-message group becomes its own sample keyed by error code, stored
                // with upsertCdrStatistic and logged like the counts above.
                NetworkSample networksample2 = new NetworkSample(4, l1);
                networksample2.timestamp = lastCheckTime;
                networksample2.cellId = i2;
                CoreMediator.getMonitor().upsertCdrStatistic(networksample2);
                arraylist.add(networksample2);
            }

        }
        SmsLimitMonitor.writeLog(arraylist);
        // Moved only after all three queries, so the next call starts exactly where this window
        // ended.
        lastCheckTime = l;
        glen = 0 + (i + j);
        return glen;
    }

    /**
     * Returns element 0 of MonitoringStats.querySignalCounts for [l, l1), the element the
     * constructor takes as the sent count, or 0 when no stats instance exists or the query gives
     * null.
     */
    private static int queryCount(long l, long l1) {
        int icount = 0;
        int ai[] = null;
        if (MonitoringStats.getCurrent() != null)
            ai = MonitoringStats.querySignalCounts(l, l1);
        if (ai != null)
            icount = ai[0];
        return icount;
    }

    /**
     * Decides the prior warning: returns limitid only if a positive percentage is set, the warning
     * is enabled, the count l reaches l1 times that percentage and l2 is -1 (limit unmarked); it
     * then disables the warning so it fires once until a check re-enables it, and otherwise
     * returns 0. Example: limit 200 at 80 percent gives a threshold of 160, so a count of 165
     * returns the id.
     */
    private static int checkReached(long l, long l1, long l2, int limitid) {

        int priorSmsPercent = PrefStore.getPriorWarningLimitSms();
        if(priorSmsPercent > 0 && PrefStore.isPriorWarningSmsEnabled() && l >= l1 * ((float)priorSmsPercent * 0.01) && l2 == -1){
            PrefStore.setPriorWarningSmsEnabled(false);
        } else {
            limitid = 0;
        }
        return limitid;
    }

    /**
     * Builds one e{...} entry per sample with its time, rxPackets, txPackets, count, network
     * operator and network type, adding | and the cell info when a cell location was obtained, and
     * stores all entries as one string under the key sms; an empty list stores nothing.
     */
    private static void writeLog(List list) {
        CellLocation celllocation1;
        int k = list.size();
        if (k == 0) return;
        CellInfo cellinfo1 = new CellInfo();
        String op = "";
        int i = 0;
        TelephonyManager tm2 = CoreMediator.getTelephonyManager();
        CellInfo cellinfo;

        CellLocation celllocation;
        // Without a telephony manager the operator is empty and the network type 0; the cell
        // location is read only when PermissionHelper.isLocationCell allows it.
        if (tm2 == null) {
            celllocation = null;
            cellinfo = cellinfo1;
            op = "";
            i = 0;
        } else {
            op = tm2.getNetworkOperator();
            i = tm2.getNetworkType();
            if (PermissionHelper.isLocationCell()) {
                celllocation1 = CoreMediator.getCellLocation(tm2);
                cellinfo1.update(celllocation1);
                cellinfo = cellinfo1;
                celllocation = celllocation1;
            } else {
                celllocation = null;
                cellinfo = cellinfo1;
            }
        }

        if (op == null)
            op = "";
        StringBuilder stringbuilder = new StringBuilder();
        int j = 0;
        while (j < k) {
            NetworkSample networksample = (NetworkSample) list.get(j);
            stringbuilder.append("e{").append(CodecUtils.formatTimestamp(networksample.timestamp)).append("#").append(networksample.rxPackets).append("#").append(networksample.txPackets).append("#").append(networksample.cellId).append("#").append(op).append("#").append(i);
            if (celllocation != null)
                stringbuilder.append("|").append(cellinfo.toString());
            stringbuilder.append("}");

            j++;
        }
        CoreMediator.instance.storeValue("sms", stringbuilder.toString());
    }

    /**
     * Returns the SMS sent and received since lastCheckTime. Example: with B the value
     * CodecUtils.startOfDay gives for lastCheckTime and now lying 30 hours after B plus one day,
     * the windows are [lastCheckTime, B+1d), [B+1d, B+2d) and [B+2d, now); the first window keeps
     * adding to the current samples.
     */
    final int countSinceLastCheck() {
        long currentTimeMillis = System.currentTimeMillis();
        long startOfDay = CodecUtils.startOfDay(lastCheckTime);

        // counts day by day so that each day starts with fresh samples
        int numSmss = countSms(Math.min(currentTimeMillis, startOfDay + 86400000L));
        for (long l1 = startOfDay + 86400000L; l1 < currentTimeMillis; l1 += 86400000L) {
            unknownIncoming.timestamp = l1;
            unknownOutgoing.timestamp = l1;
            homeIncoming.timestamp = l1;
            homeOutgoing.timestamp = l1;
            workIncoming.timestamp = l1;
            workOutgoing.timestamp = l1;
            otherIncoming.timestamp = l1;
            otherOutgoing.timestamp = l1;
            unknownIncoming.cellId = 0;
            unknownOutgoing.cellId = 0;
            homeIncoming.cellId = 0;
            homeOutgoing.cellId = 0;
            workIncoming.cellId = 0;
            workOutgoing.cellId = 0;
            otherIncoming.cellId = 0;
            otherOutgoing.cellId = 0;
            numSmss += countSms(Math.min(currentTimeMillis, l1 + 86400000L));
        }
        // SMS limits are TM+'s, as on the usage screen.
        if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            return numSmss;
        }
        // The checks run in the order month, day, week, custom; an exception from one skips those
        // after it, and the count is returned either way.
        try {
            checkMonthLimit();
            checkDayLimit();
            checkWeekLimit();
            checkCustomLimit();
        } catch (final Exception ignore) {
        }

        return numSmss;
    }

    /**
     * Custom-period check with limit id 12: copies the current custom preferences into the
     * engine's connectionMonitor, counts SMS between the bounds from TimeUtils.getPeriodBounds,
     * marks customReached with the month the period began in, and saves through
     * saveRecordingState. Every exception is swallowed here.
     */
    public final void checkCustomLimit() {
        NetworkMonitor monitor;
        int limitid;
        long l;
        limitid = 0;
        l = 0L;
        try {
            monitor = CoreMediator.getEngine();

            if(monitor != null) {
                if (monitor.connectionMonitor != null) {
                    monitor.connectionMonitor.customLimit = PrefStore.getLong2("PREF_SMSLIMIT_CUSTOM", 0L);
                    monitor.connectionMonitor.customLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_CUSTOM_ENABLED", false);
                    monitor.connectionMonitor.customStartDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM_SMS", 1);
                    monitor.connectionMonitor.customDayCount = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM_SMS", 1);
                }
                if (customLimitEnabled && customLimit > 0) {
                    long ai[] = TimeUtils.getPeriodBounds(NetworkProvider.getCollector(), customStartDay, customDayCount);
                    l = queryCount(ai[0], ai[1]);
                    limitid = checkReached(l, customLimit, customReached, 12);
                    if (l >= customLimit && customReached == -1) {
                        limitid = 12;
                        Calendar calendar = Calendar.getInstance();
                        customTime = (new Date()).getTime();
                        // Before the start day, the period began last month. Example: start day
                        // 15 on 10 March records February.
                        if (calendar.get(Calendar.DAY_OF_MONTH) < customStartDay)
                            calendar.add(Calendar.MONTH, -1);
                        customReached = calendar.get(Calendar.MONTH);
                        monitor.saveRecordingState();
                    }
                    // Rollover: before the start day the marker is compared with last month,
                    // otherwise with the current month, and a mismatch clears marker and time and
                    // saves. Before the start day this also runs when nothing was marked,
                    // re-enabling the prior warning on each such call.
                    Calendar calendar = Calendar.getInstance();
                    if (calendar.get(Calendar.DAY_OF_MONTH) < customStartDay) {
                        calendar.add(Calendar.MONTH, -1);
                        if (customReached != calendar.get(Calendar.MONTH)) {
                            customReached = -1;
                            customTime = -1L;
                            PrefStore.setPriorWarningSmsEnabled(true);
                            monitor.saveRecordingState();
                            PrefStore.setPriorWarningSmsEnabled(true);
                        }
                    } else if (customReached >= 0 && customReached != calendar.get(Calendar.MONTH)) {
                        customReached = -1;
                        customTime = -1L;
                        monitor.saveRecordingState();
                    }
                }
                // Listeners hear of both the prior warning and the crossed limit under the same
                // id, and only when the period count is positive.
                if (l > 0 && limitid > 0)
                    CoreMediator.getInstance().notifyListeners(l, limitid);
            }
        } catch (final Exception ignore) {
        }
    }

    /**
     * Week check with limit id 11: same steps as the month check, with the period from
     * TimeUtils.getWeekStart, WEEK_OF_YEAR as marker, weeks counted from Sunday, and
     * saveSmsWeekLimit to persist. Exceptions reach the caller.
     */
    public final void checkWeekLimit() {
        NetworkMonitor monitor;
        int limitid;
        long l;

        limitid = 0;
        l = 0L;
        monitor = CoreMediator.getEngine();
        if(monitor != null) {
            if (monitor.connectionMonitor != null) {
                monitor.connectionMonitor.weekLimit = PrefStore.getLong2("PREF_SMSLIMIT_WEEK", 0L);
                monitor.connectionMonitor.weekLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_WEEK_ENABLED", false);
                monitor.connectionMonitor.weekStartDay = PrefStore.getInt2("PREF_STARTDAY_WEEK_SMS", 1) + 1;
            }
            if (weekLimitEnabled && weekLimit > 0) {
                long s = TimeUtils.getWeekStart(NetworkProvider.getCollector(), weekStartDay);
                l = queryCount(s, NetworkProvider.getCollector().getStartTime());
                limitid = checkReached(l, weekLimit, weekReached, 11);
                if (l >= weekLimit && weekReached == -1) {
                    limitid = 11;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    weekTime = (new Date()).getTime();
                    // Before the start day, the period began last week, so the previous week of
                    // year is stored.
                    if (calendar.get(Calendar.DAY_OF_WEEK) < weekStartDay)
                        calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    weekReached = calendar.get(Calendar.WEEK_OF_YEAR);
                    monitor.saveSmsWeekLimit();
                    PrefStore.setPriorWarningSmsEnabled(true);
                }
                // Example: with weekStartDay 2 on a Sunday (DAY_OF_WEEK 1) the marker must equal
                // last week's number to survive; on Monday or later it must equal this week's.
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                if (calendar.get(Calendar.DAY_OF_WEEK) < weekStartDay) {
                    calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    if (weekReached != calendar.get(Calendar.WEEK_OF_YEAR)) {
                        weekReached = -1;
                        weekTime = -1L;
                        monitor.saveSmsWeekLimit();
                    }
                } else if (weekReached >= 0 && weekReached != calendar.get(Calendar.WEEK_OF_YEAR)) {
                    weekReached = -1;
                    weekTime = -1L;
                    PrefStore.setPriorWarningSmsEnabled(true);
                    monitor.saveSmsWeekLimit();
                }
            }
            if (l > 0 && limitid > 0)
                CoreMediator.getInstance().notifyListeners(l, limitid);
        }
    }

    /**
     * Day check with limit id 9: counts from TimeUtils.getStartOfDay, marks dayReached with
     * today's day of month, and calls saveSmsDayLimit on every check while the limit is enabled,
     * not only after a change.
     */
    public final void checkDayLimit() {
        NetworkMonitor monitor;
        int limitid;
        long l;
        limitid = 0;
        l = 0L;
        monitor = CoreMediator.getEngine();
        if(monitor != null) {
            if (monitor.connectionMonitor != null) {
                monitor.connectionMonitor.dayLimit = PrefStore.getLong2("PREF_SMSLIMIT_DAY", 0L);
                monitor.connectionMonitor.dayLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_DAY_ENABLED", false);
            }
            if (dayLimitEnabled && dayLimit > 0) {
                long s = TimeUtils.getStartOfDay(NetworkProvider.getCollector());
                l = queryCount(s, NetworkProvider.getCollector().getStartTime());
                limitid = checkReached(l, dayLimit, dayReached, 9);
                if (l >= dayLimit && dayReached == -1) {
                    // dayReached holds the day of month on which the limit was hit. It is cleared
                    // once the date changes, together with dayTime.
                    dayReached = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    dayTime = (new Date()).getTime();
                    limitid = 9;
                }
                // Example: a limit hit on the 5th stores 5; the first check on the 6th clears
                // marker and time and re-enables the prior warning.
                if (dayReached >= 0 && dayReached != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                    dayReached = -1;
                    dayTime = -1L;
                    PrefStore.setPriorWarningSmsEnabled(true);
                }
                monitor.saveSmsDayLimit();
            }
            if (l > 0L && limitid > 0)
                CoreMediator.getInstance().notifyListeners(l, limitid);
        }
    }

    /**
     * Month check with limit id 10: counts from TimeUtils.getMonthStart for startDayMonth, and on
     * the first crossing stores the 0-based month the period began in, saves through
     * saveSmsMonthLimit and re-enables the prior warning.
     */
    public final void checkMonthLimit() {
        NetworkMonitor monitor;
        int limitid;
        long l;

        limitid = 0;
        l = 0L;
        monitor = CoreMediator.getEngine();
        if(monitor != null) {
            if (monitor.connectionMonitor != null) {
                monitor.connectionMonitor.monthLimit = PrefStore.getLong2("PREF_SMSLIMIT_MONTH", 0L);
                monitor.connectionMonitor.monthLimitEnabled = PrefStore.getBoolean2("PREF_SMSLIMIT_MONTH_ENABLED", false);
                monitor.connectionMonitor.startDayMonth = PrefStore.getInt2("PREF_STARTDAY_MONTH_SMS", 1);
            }
            if (monthLimitEnabled && monthLimit > 0) {
                long s = TimeUtils.getMonthStart(NetworkProvider.getCollector(), startDayMonth);
                l = queryCount(s, NetworkProvider.getCollector().getStartTime());
                limitid = checkReached(l, monthLimit, monthReached, 10);
                if (l >= monthLimit && monthReached == -1) {
                    limitid = 10;
                    Calendar calendar = Calendar.getInstance();
                    monthTime = (new Date()).getTime();
                    if (calendar.get(Calendar.DAY_OF_MONTH) < startDayMonth)
                        calendar.add(Calendar.MONTH, -1);
                    monthReached = calendar.get(Calendar.MONTH);
                    monitor.saveSmsMonthLimit();
                    PrefStore.setPriorWarningSmsEnabled(true);
                }
                // Example: start day 1 and a limit crossed in March give monthReached 2; on the
                // first check in April the month is 3, so marker and time are cleared and the
                // prior warning re-enabled.
                Calendar calendar = Calendar.getInstance();
                if (calendar.get(Calendar.DAY_OF_MONTH) < startDayMonth) {
                    calendar.add(Calendar.MONTH, -1);
                    if (monthReached != calendar.get(Calendar.MONTH)) {
                        monthReached = -1;
                        monthTime = -1L;
                        monitor.saveSmsMonthLimit();
                    }
                } else if (monthReached >= 0 && monthReached != calendar.get(Calendar.MONTH)) {
                    monthReached = -1;
                    monthTime = -1L;
                    PrefStore.setPriorWarningSmsEnabled(true);
                    monitor.saveSmsMonthLimit();
                }
            }
            if (l > 0 && limitid > 0)
                CoreMediator.getInstance().notifyListeners(l, limitid);
        }
    }

    /**
     * Clears only the timestamp; monthReached is cleared by clearMonthReached.
     */
    public final void clearMonthTime() {
        monthTime = -1L;
    }

    @Override
    public final String getLabel() {
        return "sms";
    }

    @Override
    public final String getDescription() {
        return "v{4}";
    }

    @Override
    public final ReportBuilder getDetails() {
        return null;
    }

    public final long getMonthTime() {
        return monthTime;
    }

    /**
     * The 0-based month marker set by checkMonthLimit, or -1 while unmarked.
     */
    public final int getMonthReached() {
        return monthReached;
    }

    public final void clearMonthReached() {
        monthReached = -1;
    }

    /**
     * Clears only the timestamp; weekReached is cleared by clearWeekReached.
     */
    public final void clearWeekTime() {
        weekTime = -1L;
    }

    public final long getWeekTime() {
        return weekTime;
    }

    public final int getWeekReached() {
        return weekReached;
    }

    public final void clearWeekReached() {
        weekReached = -1;
    }

    /**
     * Clears only the timestamp; dayReached is cleared by clearDayReached.
     */
    public final void clearDayTime() {
        dayTime = -1L;
    }

    public final long getDayTime() {
        return dayTime;
    }

    public final int getDayReached() {
        return dayReached;
    }

    public final void clearDayReached() {
        dayReached = -1;
    }

    /**
     * Clears only the timestamp; customReached is cleared by clearCustomReached.
     */
    public final void clearCustomTime() {
        customTime = -1L;
    }

    public final long getCustomTime() {
        return customTime;
    }

    public final int getCustomReached() {
        return customReached;
    }

    public final void clearCustomReached() {
        customReached = -1;
    }
}
