/*
 * Orders AppTrafficEntry objects largest first by rx, tx or their sum, so the head of a
 * PriorityQueue is the biggest consumer.
 */
package com.tm.traffic;

import java.util.Comparator;

// Sortiert Apps absteigend nach Traffic
public final class TrafficSortComparator
  implements Comparator {
  public static int SORT_TOTAL = 0;
  public static int SORT_RX    = 1;
  public static int SORT_TX    = 2;

  private final int sortMode;

  public TrafficSortComparator(int mode) {
    this.sortMode = mode;
  }

  /**
   * Example in SORT_TOTAL mode: 300 against 500 returns 1, so the 500 entry comes first. A mode
   * other than 0, 1 or 2 leaves both values 0, and all entries compare equal.
   */
  @Override
  public final int compare(final Object o1, final Object o2) {
    AppTrafficEntry app1 = (AppTrafficEntry) o1;
    AppTrafficEntry app2 = (AppTrafficEntry) o2;
    long traffic1 = 0;
    long traffic2 = 0;
    if (SORT_RX == this.sortMode) {
      traffic1 = app1.rxBytes;
      traffic2 = app2.rxBytes;
    }
    else {
      if (SORT_TX == this.sortMode) {
        traffic1 = app1.txBytes;
        traffic2 = app2.txBytes;
      }
      else {
        if (SORT_TOTAL == this.sortMode) {
          traffic1 = app1.rxBytes + app1.txBytes;
          traffic2 = app2.rxBytes + app2.txBytes;
        }
      }
    }
    return traffic1 > traffic2 ? -1 : traffic1 == traffic2 ? 0 : 1;
  }
}
