/*
 * Ranks apps by traffic over a chosen period. getTopApps turns the period type into a range of
 * day-of-year numbers, and filterByDayRange picks the matching entries from the tracker's apps
 * list, whose uid field holds the day of year. Entries with the same app name are then merged,
 * their totals go into totalRx/totalTx, and a priority queue ordered by TrafficSortComparator
 * yields at most ten of them. Each step resets the shared Calendar before reading it. Without an
 * engine at construction the source stays null and getTopApps returns null.
 */
package com.tm.traffic;

import com.tm.config.RegionConfig;
import com.tm.database.SystemClock2;
import com.tm.database.TimeSpan;
import com.tm.database.TimeUtils;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.PriorityQueue;

public final class AppTrafficRanker {

  /**
   * Source of the apps list. It is set only in the constructor and stays null when no engine was
   * available, which makes every range empty.
   */
  AppTrafficTracker  trafficSource;
  NetworkMonitor monitor = null;
  public static int  MODE_ALL    = 0;
  public static int  MODE_MOBILE = 1;
  public static int  MODE_WIFI   = 2;
  boolean debugEnabled = true;


  /**
   * Static clock that supplies "now" through getStartTime for every range calculation.
   */
  private static TimeSpan clock = new SystemClock2();

  /**
   * Reused by loadCurrentDay and by every branch of getTopApps except case 9, which builds its own
   * calendar.
   */
  private final Calendar calendar = new GregorianCalendar();

  /**
   * Period starts read from preferences; they keep the default 1 when no engine exists at
   * construction.
   */
  private int startDayOfWeek  = 1;
  private int startDayOfMonth = 1;
  private int startDayCustom  = 1;
  private int customDayCount  = 1;

  private long totalRx = 0;
  private long totalTx = 0;



  /**
   * filterByDayRange skips entries whose appName equals this value.
   */
  private
  String excludedUid = null;

  public AppTrafficRanker() {
     monitor = CoreMediator.getEngine();

    if (monitor != null) {
       trafficSource = monitor.getHistoryStore();
       startDayOfWeek = PrefStore.getInt2("PREF_STARTDAY_WEEK", 1);
       // The stored week-start preference is raised by one before getWeekStart receives it.
       startDayOfWeek = startDayOfWeek + 1;
       startDayOfMonth = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
       startDayCustom = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
       customDayCount = PrefStore.getInt2("PREF_NUMBERDAY_CUSTOM", 1);

       excludedUid = "6";


    }

  }



  /**
   * Covers only today: the same day-of-year is both ends of the range.
   */
  private ArrayList loadCurrentDay() {
    calendar.setTimeInMillis(clock.getStartTime());
    int dayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);

    ArrayList list = filterByDayRange(dayOfYear, dayOfYear);
    return list;
  }



  /**
   * Called with the merged list, so each app counts once; an empty list sets both totals to 0.
   */
  private void computeTotals(ArrayList list) {
    long rx = 0L;
    long tx = 0L;
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      AppTrafficEntry app = (AppTrafficEntry) iter.next();
      rx += app.rxBytes;
      tx += app.txBytes;
    }
    totalRx = rx;
    totalTx = tx;
  }

  private void logSorted(ArrayList list, int sortByte) {
    if (debugEnabled) {
      String desc = "";
      switch (sortByte) {
        case 0:
          desc = "MOBIL + WIFI";
          break;
        case 1:
          desc = "MOBIL";
          break;
        case 2:
          desc = "WIFI";
          break;
        default:
          desc = "MOBIL + WIFI";
          break;
      }
      String txt = "--- SORT " + desc + " --------------------";

      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        AppTrafficEntry app = (AppTrafficEntry) iter.next();
        txt = app.appName + "; " + app.rxBytes + "; " + app.txBytes;
      }
      txt = "--- SORT " + desc + " END --------------------";
    }
  }

  /**
   * Returns the entries whose uid lies within [minDay, maxDay], both ends included. When minDay >
   * maxDay the range wraps past the year end: with 350 and 15, days 360 and 5 pass but 200 does
   * not. A null source gives an empty list.
   */
  private ArrayList filterByDayRange(int minDay, int maxDay) {
    ArrayList result = new ArrayList();
    if (trafficSource == null) {
      return result;
    }

    for (AppTrafficEntry app: (ArrayList<AppTrafficEntry>) trafficSource.apps) {
      // Wenn es nicht String "6" ist
      if (!app.appName.equals(excludedUid)) {
        // Wenn minDay > maxDay ist => ein Jahreswechsel hat stattgefunden
        if (minDay > maxDay) {
          // Wenn AppTrafallic in der Zeitraum ist
          if ((app.uid <= maxDay) || (app.uid >= minDay)) {
            result.add(app);
          }
          // Wenn minDay < maxDay ist => kein Jahreswechsel
        } else {
          // Wenn AppTrafallic in der Zeitraum ist
          if ((app.uid <= maxDay) && (app.uid >= minDay)) {
            result.add(app);
          }
        }
      }
    }
    return result;
  }

  /**
   * rangeType 0 is the month period, 1 the week, 3 the custom period and 9 the last 30 days; 2 or
   * any other value means today. sortAspect goes to TrafficSortComparator. Returns null when
   * nothing falls in range, otherwise up to ten entries in descending order, as returned by
   * RegionConfig.passList.
   */
  public final ArrayList getTopApps(int rangeType, int sortAspect) {
    ArrayList apps = null;
    switch (rangeType) {
      case 0: {
        long start = TimeUtils.getMonthStart(clock, startDayOfMonth);
        calendar.setTimeInMillis(start);
        int minDay = calendar.get(Calendar.DAY_OF_YEAR);
        // The end day is the start day plus the period length from TimeUtils. If this crosses into
        // the next year, the smaller end day makes filterByDayRange treat the range as wrapped.
        calendar.add(Calendar.DAY_OF_YEAR,
          TimeUtils.getPeriodLength(clock, startDayOfMonth));
        int maxDay = calendar.get(Calendar.DAY_OF_YEAR);
        apps = filterByDayRange(minDay, maxDay);
        break;
      }
      case 1: {
        long start = TimeUtils.getWeekStart(clock, startDayOfWeek);
        calendar.setTimeInMillis(start);

        int minDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Seven days inclusive: the start day plus 6.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        int maxDay = calendar.get(Calendar.DAY_OF_YEAR);
        apps = filterByDayRange(minDay, maxDay);
        break;
      }

      case 2: {
        apps = loadCurrentDay();
        break;
      }

      case 3: {
        calendar.setTimeInMillis(clock.getStartTime());
        int currDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        int currDayOfYear = this.calendar.get(Calendar.DAY_OF_YEAR);
        // Before the custom start day of the month the period began last month; from January this
        // steps back to December of the prior year.
        if (currDay < startDayCustom) {
          if (calendar.get(Calendar.MONTH) == 0) {
            calendar.set(Calendar.MONTH, 11);
            int year = calendar.get(Calendar.YEAR);
            calendar.set(Calendar.YEAR, year - 1);
          } else {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
          }
        }
        calendar.set(Calendar.DAY_OF_MONTH, startDayCustom);
        int minDay = this.calendar.get(Calendar.DAY_OF_YEAR);
        calendar.set(Calendar.DAY_OF_YEAR, minDay + customDayCount);
        int maxDay = this.calendar.get(Calendar.DAY_OF_YEAR);
        // Once today reaches the start day, the end is cut to today. Example, non-leap year, start
        // day 15, count 30: on March 10 (day 69) the range is February 15 (day 46) to day 76; on
        // March 20 it is day 74 to day 79.
        if (currDay >= startDayCustom) {
          maxDay = currDayOfYear;
        }

        apps = filterByDayRange(minDay, maxDay);
        break;
      }

      case 9: {
        long start = TimeUtils.getStartOfLast30Days(clock);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(start);
        int minDay = cal.get(Calendar.DAY_OF_YEAR);
        // The end is the start day plus 30, on a local calendar.
        cal.set(Calendar.DAY_OF_YEAR, minDay + 30);
        int maxDay = cal.get(Calendar.DAY_OF_YEAR);

        apps = filterByDayRange(minDay, maxDay);
        break;
      }
      default: {
        apps = loadCurrentDay();
        break;
      }
    }


    // No matching entry yields null rather than an empty list.
    if (apps.size() == 0) {
      return null;
    }
    // Wenn traffic vorhanden ist
    // Alle Apps nach App-Name summieren
    ArrayList summarized = new ArrayList();
    Iterator iter = apps.iterator();
    while (iter.hasNext()) {
      AppTrafficEntry next = new AppTrafficEntry();
      next = (AppTrafficEntry) iter.next();
      // Merges by appName with a linear scan. A match produces a new AppTrafficEntry holding the
      // sums, so the tracker's own entries, which summarized may hold by reference, are never
      // changed; the new entry's uid stays 0.
      if (summarized.size() == 0) {
        summarized.add(next);
      } else {
        boolean isInList = false;
        int count = summarized.size();
        for (int i = 0; i < count; i++) {
          String existentApp = ((AppTrafficEntry) summarized.get(i)).appName;
          if (existentApp.equals(next.appName)) {
            AppTrafficEntry sum = new AppTrafficEntry();
            // Für "6" wird der Eintrag ersetzt statt summiert
            if (existentApp.equals(Integer.toString(6))) {
              sum.appName = next.appName;
              sum.rxBytes = next.rxBytes;
              sum.txBytes = next.txBytes;
            } else {
              sum.appName = next.appName;
              sum.rxBytes = next.rxBytes +
                ((AppTrafficEntry) summarized.get(i)).rxBytes;
              sum.txBytes = next.txBytes +
                ((AppTrafficEntry) summarized.get(i)).txBytes;
            }
            summarized.set(i, sum);
            isInList = true;
          }
        }
        if (!isInList) {
          summarized.add(next);
        }
      }
    }
    computeTotals(summarized);

    // summarized has at least one entry here because an empty result returned above, and
    // PriorityQueue rejects a capacity below 1. Each remove yields the largest remaining entry, so
    // 12 apps give the top 10 in order and 3 apps give 3.
    PriorityQueue heap = new PriorityQueue(summarized.size(),
      new TrafficSortComparator(sortAspect));
    Iterator iter_1 = summarized.iterator();
    while (iter_1.hasNext()) {
      AppTrafficEntry next = new AppTrafficEntry();
      next = (AppTrafficEntry) iter_1.next();
      heap.add(next);
    }
    ArrayList result = new ArrayList();
    while ((heap.size() != 0) && result.size() < 10) {
      result.add((AppTrafficEntry) heap.remove());
    }
    logSorted(result, sortAspect);
    RegionConfig.getInstance();
    // The list returned is whatever RegionConfig.passList produces from the ranked list.
    result = RegionConfig.passList(result);
    return result;
  }
}
