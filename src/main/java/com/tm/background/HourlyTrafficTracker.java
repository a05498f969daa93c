/*
 * Accumulates mobile rx and tx bytes per serving cell and per hour of day, and writes them as a
 * "BGCT" report. update adds the counter growth since the previous call to currentCell's bucket
 * for the current hour. When the day of year changes, it pushes the old map onto savedBuckets and
 * starts a new one. onCellChanged rewrites currentCell in place. appendReport writes, for each
 * hour, the cell that carried the most bytes, for today's map and every saved day.
 */
package com.tm.background;

import android.telephony.CellLocation;
import android.util.Pair;
import android.util.SparseArray;

import com.tm.database.CellSnapshot;
import com.tm.database.CodecUtils;
import com.tm.database.TimeSpan;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.network.NetworkProvider;
import com.tm.network.TelephonyProvider;
import com.tm.network.TrafficProvider;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public final class HourlyTrafficTracker {
  /**
   * Maps a copied CellSnapshot to a SparseArray from hour to IntRange, where low holds rx bytes
   * and high holds tx bytes.
   */
  HashMap hourlyBuckets = new HashMap();
  /**
   * Pairs of (time of that day's last update, that day's map), popped newest first by
   * appendReport.
   */
  Stack savedBuckets = new Stack();
  /**
   * Counter values at the previous update; each update adds only the growth beyond them.
   */
  long rxBaseline = 0L;
  long txBaseline = 0L;

  private final TimeSpan clock = NetworkProvider.getCollector();
  private final TrafficProvider counters = NetworkProvider.getTraffic();
  private final TelephonyProvider cellInfo = NetworkProvider.getTelephony();
  private GregorianCalendar nowCalendar = new GregorianCalendar();
  /**
   * Time of the previous update, compared with nowCalendar to detect a new day.
   */
  private GregorianCalendar lastCalendar = new GregorianCalendar();

  /**
   * Mutated in place by onCellChanged, which is why update stores a copy as the map key.
   */
  CellSnapshot currentCell;

  public HourlyTrafficTracker() {
    this.rxBaseline = this.counters.getMobileRxBytes();
    this.txBaseline = this.counters.getMobileTxBytes();
    this.currentCell = new CellSnapshot();
  }

  // For every hour of the day, reports the cell with the largest traffic.
  private static void appendHourlyStats(StringBuilder builder, HashMap map) {
    // For each hour, the cell with the largest rx+tx sum wins, and ties keep the cell iterated
    // first. For example, at hour 9, cell A with 300#100 and cell B with 250#200 gives
    // e{h{9}t{250#200}c{B}}.
    for (int hourOfDay = 0; hourOfDay < 24; hourOfDay++) {
      Object cellInfo = null;
      IntRange maxRange = null;
      Iterator iterator = map.keySet().iterator();
      while (iterator.hasNext()) {
        Object key = iterator.next();

        // Hours with no traffic for a cell return null and are skipped.
        IntRange currentRange = (IntRange)((SparseArray)map.get(key)).get(hourOfDay);
        if ((maxRange == null) && (currentRange != null)) {
          cellInfo = key;
          maxRange = currentRange;
        }
        else if ((currentRange != null) && (currentRange.low + currentRange.high > maxRange.low + maxRange.high)) {
          cellInfo = key;
          maxRange = currentRange;
        }
      }

      if ((maxRange != null) && (cellInfo != null)) {
        builder.append("e{");
        builder.append("h{" + hourOfDay + "}");
        builder.append("t{" + maxRange.low + '#' + maxRange.high + "}");
        builder.append("c{" + ((CellSnapshot)cellInfo).toString() + "}");
        builder.append("}");
      }
    }
  }

  public final void update()
  {
    try
    {
      long rxNow = this.counters.getMobileRxBytes();
      long txNow = this.counters.getMobileTxBytes();
      long mobileRxBytes = rxNow - this.rxBaseline;
      long mobileTxBytes = txNow - this.txBaseline;
      this.nowCalendar.setTimeInMillis(this.clock.getStartTime());

      // Buckets change only when a counter grew. A drop in the counters adds nothing, yet the
      // baselines still move to the new values.
      if ((mobileRxBytes > 0L) || (mobileTxBytes > 0L)) {
        // Field 6 is DAY_OF_YEAR and field 11 below is HOUR_OF_DAY.
        int currentDay = this.nowCalendar.get(6);
        int previousDay = this.lastCalendar.get(6);
        // a new day starts a new set of buckets; the old one is kept for the report
        if (currentDay != previousDay) {
          // The saved day is stamped with the previous update's time, which still falls on that
          // day.
          Pair pair = new Pair(Long.valueOf(this.lastCalendar.getTimeInMillis()), this.hourlyBuckets);
          this.savedBuckets.push(pair);
          this.hourlyBuckets = new HashMap();
        }

        Object key = this.currentCell;
        SparseArray hourlyTotals = (SparseArray)this.hourlyBuckets.get(key);
        if (hourlyTotals == null) {
          // The copy keeps later in-place changes to currentCell from altering keys already stored
          // in the map.
          CellSnapshot keyCopy = new CellSnapshot();
          keyCopy.cell.copyFrom(((CellSnapshot)key).cell);
          keyCopy.signalLevel = ((CellSnapshot)key).signalLevel;
          keyCopy.connectionState = ((CellSnapshot)key).connectionState;
          keyCopy.enabled = ((CellSnapshot)key).enabled;
          key = keyCopy;
          hourlyTotals = new SparseArray();
          this.hourlyBuckets.put(key, hourlyTotals);
        }

        Integer hour = Integer.valueOf(this.nowCalendar.get(11));

        IntRange hourlyRange = (IntRange)hourlyTotals.get(hour.intValue());
        if (hourlyRange == null) {
          hourlyRange = new IntRange();
          hourlyTotals.put(hour.intValue(), hourlyRange);
        }

        hourlyRange.low = ((int)(hourlyRange.low + mobileRxBytes));
        hourlyRange.high = ((int)(hourlyRange.high + mobileTxBytes));
      }

      // Baselines and the last time advance on every call, even one without traffic.
      this.rxBaseline = rxNow;
      this.txBaseline = txNow;
      this.lastCalendar.setTimeInMillis(this.clock.getStartTime());
    } catch (Exception e) {
      CoreMediator.logError(e);
    }
  }

  /**
   * A network operator that does not parse as an integer leaves currentCell unchanged. Other
   * errors are logged.
   */
  public final void onCellChanged(CellLocation location)
  {
    try
    {
      Integer networkOperator = Integer.valueOf(0);
      try {
        networkOperator = Integer.valueOf(this.cellInfo.getNetworkOperator());
      } catch (NumberFormatException invalidOperator) {
        return;
      }

      boolean roaming = CoreMediator.isRoaming();
      this.currentCell.set(location, networkOperator, this.cellInfo.getNetworkType(), roaming);
    } catch (Exception e) {
      CoreMediator.logError(e);
    }
  }

  /**
   * While today's map is empty, nothing is written and saved days stay queued. Output has the form
   * BGCT{v{3}e{dt{...}hours}e{dt{...}hours}...}, with today first and then saved days, newest
   * first.
   */
  public final void appendReport(StringBuilder builder)
  {
    if (this.hourlyBuckets.size() == 0) {
      return;
    }
    builder.append("BGCT{v{3}");
    builder.append("e{");
    builder.append("dt{" + CodecUtils.formatTimestamp(this.clock.getStartTime()) + "}");
    appendHourlyStats(builder, this.hourlyBuckets);
    builder.append("}");

    while (!this.savedBuckets.isEmpty()) {
      Pair pair = (Pair)this.savedBuckets.pop();
      builder.append("e{");
      builder.append("dt{" + CodecUtils.formatTimestamp(((Long)pair.first).longValue()) + "}");
      appendHourlyStats(builder, (HashMap)pair.second);
      builder.append("}");
    }

    builder.append("}");
    this.hourlyBuckets.clear();
  }
}
