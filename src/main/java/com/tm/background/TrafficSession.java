/*
 * Summarises the run of samples from startIndex to endIndex of a shared list as one traffic
 * session. extend is called with successive indices and grows the run while direction, timing,
 * cell, network, roaming, mobile-data and screen state stay unchanged. analyze then computes
 * totals and rates, looks for an app (uid) whose own counters explain most of the dominant
 * direction, and collects sorted bitrates. Once analyze passes its early exits it drops the sample
 * list, after which extend and analyze return false.
 */
package com.tm.background;

import android.util.Pair;
import android.util.SparseArray;

import com.tm.database.CellInfo;

import java.util.Arrays;
import java.util.List;

public final class TrafficSession
{
  List<ProcessState> samples = null;
  final int startIndex;
  int endIndex;
  /**
   * True when rx grew more than tx on the first extension; later extensions must keep the same
   * direction.
   */
  private boolean rising;
  long startTime;
  int durationMs;
  int rxKb;
  int txKb;
  int rxRate;
  int txRate;
  /**
   * Uid of the matched app. It is -1 when none matched and -2 when none matched while the highest
   * importance is 3.
   */
  int bestKey = -1;
  int rxDelta;
  int txDelta;
  int peakRate;
  int peakTxRate;
  /**
   * Process importance recorded for the matched uid in its sample near the start.
   */
  int cellId = -1;
  CellInfo location;
  boolean roaming;
  int signal = 0;
  String networkName = "";
  /**
   * Per-interval rates sorted ascending, or null when fewer than three intervals or no app
   * matched.
   */
  private Integer[] bitrates = null;
  CharSequence signalInfo;
  long signalTime;
  boolean wifi;
  /**
   * Highest importance across the session's samples; -1 until analyze runs.
   */
  private int maxSignal = -1;

  private int foreground = -1;

  /**
   * Raised by 1 when the screen was off, by 2 when flushSamples forced the end, and by 4 when no
   * app matched at importance 3.
   */
  public int penalty = 0;

  public TrafficSession(List<ProcessState> samples, int index) {
    this.startIndex = index;
    this.endIndex = index;
    this.samples = samples;
    this.rising = true;
    this.startTime = 0L;
    this.durationMs = 0;
    this.rxKb = 0;
    this.txKb = 0;
    this.rxRate = 0;
    this.txRate = 0;
    this.bestKey = -1;
    this.rxDelta = 0;
    this.txDelta = 0;
    this.peakRate = 0;
    this.peakTxRate = 0;
    this.location = null;

    this.roaming = false;
    this.signal = 0;
    this.networkName = "";
    this.signalInfo = null;
    this.signalTime = 0L;
    this.wifi = false;
  }

  /**
   * Rates in kbit/s (8 × bytes / ms) for each interval between startIdx and endIdx, in the
   * session's direction, sorted ascending. Fewer than three intervals give null. For example,
   * 12,000 bytes in 1,500 ms gives 64.
   */
  private Integer[] computeBitrates(int startIdx, int endIdx, boolean isRxDominant)
  {
    int size = endIdx - startIdx;
    if (size < 3) {
      return null;
    }

    Integer[] rates = new Integer[size];

    Arrays.fill(rates, Integer.valueOf(0));
    for (int i = startIdx + 1; i < endIdx + 1; i++)
    {
      ProcessState prev = (ProcessState)this.samples.get(i - 1);
      ProcessState curr = (ProcessState)this.samples.get(i);
      long delta = curr.startTime - prev.startTime;
      int idx = i - startIdx - 1;
      // A timestamp that did not advance yields a rate of 0 instead of a division by zero.
      if (delta <= 0L)
        rates[idx] = Integer.valueOf(0);
      else if (isRxDominant)
        rates[idx] = Integer.valueOf((int)(8L * (curr.endTime - prev.endTime) / delta));
      else {
        rates[idx] = Integer.valueOf((int)(8L * (curr.elapsed - prev.elapsed) / delta));
      }
    }
    Arrays.sort(rates);

    return rates;
  }

  public final int getMaxSignal() {
    return this.maxSignal;
  }

  /**
   * Accepts candidate as the new end only if it continues the run. The gap from the current end
   * must be at most 2.5 s, and cell, network name, roaming, mobile-data state and (when both are
   * known) screen state must match. On refusal endIndex stays unchanged.
   */
  public final boolean extend(int candidate) {
    if (this.samples == null) return false;

    ProcessState curr = (ProcessState)this.samples.get(candidate);
    ProcessState last = (ProcessState)this.samples.get(this.endIndex);

    // The first extension fixes the direction; it is set even if a later check refuses the sample.
    if (this.startIndex == this.endIndex) {
      this.rising = curr.endTime - last.endTime > curr.elapsed - last.elapsed;
    }
    else if (curr.endTime - last.endTime > curr.elapsed - last.elapsed != this.rising) {
      return false;
    }

    if (curr.startTime - last.startTime > 2500L) {
      return false;
    }
    if (!last.stats.isSameCell(curr.stats)) {
      return false;
    }
    if (!last.name.equals(curr.name)) {
      return false;
    }
    if (last.ready != curr.ready) {
      return false;
    }
    if (last.hasData != curr.hasData) {
      return false;
    }
    if ((last.getScreenOn() != null) && (curr.getScreenOn() != null) && 
      (last.getScreenOn() != curr.getScreenOn())) {
      return false;
    }

    this.endIndex = candidate;
    return true;
  }

  public final int getForeground() {
    return this.foreground;
  }

  public final boolean analyze() {
    if (this.samples == null) return false;

    if (this.startIndex == this.endIndex) {
      return false;
    }
    ProcessState start = (ProcessState)this.samples.get(this.startIndex);
    ProcessState end = (ProcessState)this.samples.get(this.endIndex);

    // Screen state comes from the first sample only: -1 unknown, 0 off, 1 on.
    this.foreground = ((start.getScreenOn() == null) ? -1 : start.getScreenOn().booleanValue() ? 1 : 0);

    if (this.foreground == 0) {
      this.penalty += 1;
    }

    // Importance here is the audio mode each sample stored; the maximum goes into the record's aud
    // group.
    this.maxSignal = Math.max(start.getImportance(), end.getImportance());

    for (int j = this.startIndex; j <= this.endIndex; j++) {
      ProcessState sample = (ProcessState)this.samples.get(j);
      if (sample.getImportance() > this.maxSignal) {
        this.maxSignal = sample.getImportance();
      }
    }

    // startTime and durationMs are set before the duration check, but a session of 2 s or less
    // returns false.
    if (start.startTime == 0L) return false;

    long duration = end.startTime - start.startTime;
    this.startTime = start.startTime;
    this.durationMs = ((int)(end.startTime - start.startTime));
    if (duration <= 2000L) return false;
    // Totals are in kB and rates in kbit/s. For example, 600,000 rx bytes over 4,000 ms gives rxKb
    // 600 and rxRate 1200.
    this.rxKb = ((int)((end.endTime - start.endTime) / 1000L));
    this.rxRate = ((int)(8L * (end.endTime - start.endTime) / duration));
    this.txKb = ((int)((end.elapsed - start.elapsed) / 1000L));
    this.txRate = ((int)(8L * (end.elapsed - start.elapsed) / duration));

    this.location = start.stats;
    this.roaming = start.ready;
    this.signal = start.count;
    this.networkName = start.name;
    this.signalInfo = start.label;
    this.signalTime = start.lastUpdate;
    this.wifi = start.hasData;

    // uid -> (sample index, position in that sample) near the end and near the start of the session
    SparseArray lastSet = new SparseArray(10);
    SparseArray firstSet = new SparseArray(10);

    // Only a few samples at each end are scanned. For example, 16 intervals give a window of 2
    // (three samples per end), and 6 intervals give 1.
    int k = this.endIndex - this.startIndex;
    int sampleWindow;
    if (k > 10)
      sampleWindow = k / 8;
    else {
      sampleWindow = k / 4;
    }
    int maxSlots = 30;

    // Walking backwards keeps each uid's latest entry near the end. Entries with both counters at
    // -1 are skipped, and scanning a sample stops once more than 30 uids are held.
    for (int sampleIdx = this.endIndex; sampleIdx > this.endIndex - 1 - sampleWindow; sampleIdx--) {
      ProcessState processState = (ProcessState)this.samples.get(sampleIdx);
      for (int uidIdx = 0; uidIdx < processState.uids.size(); uidIdx++) {
        int uid = ((Integer)processState.uids.get(uidIdx)).intValue();
        long rxBytes = ((Long)processState.rxValues.get(uidIdx)).longValue();
        long txBytes = ((Long)processState.txValues.get(uidIdx)).longValue();
        if ((rxBytes > -1L) || (txBytes > -1L)) {
          if (lastSet.get(uid) == null) {
            lastSet.put(uid, Pair.create(Integer.valueOf(sampleIdx), Integer.valueOf(uidIdx)));
          }
        }

        if (lastSet.size() > maxSlots) {
          break;
        }
      }
    }

    for (int sampleIdx = this.startIndex; sampleIdx < this.startIndex + 1 + sampleWindow; sampleIdx++) {
      ProcessState processState = (ProcessState)this.samples.get(sampleIdx);
      for (int uidIdx = 0; uidIdx < processState.uids.size(); uidIdx++) {
        int uid = ((Integer)processState.uids.get(uidIdx)).intValue();
        long rxBytes = ((Long)processState.rxValues.get(uidIdx)).longValue();
        long txBytes = ((Long)processState.txValues.get(uidIdx)).longValue();
        if ((rxBytes > -1L) || (txBytes > -1L)) {
          if (firstSet.get(uid) == null) {
            firstSet.put(uid, Pair.create(Integer.valueOf(sampleIdx), Integer.valueOf(uidIdx)));
          }
        }

        if (firstSet.size() > maxSlots) {
          break;
        }
      }
    }

    // Uids are tried in ascending order, and the first one present at both ends that passes the
    // share test wins. For example, rxKb 1000, txKb 50 and an app rxDelta of 800 pass, since 8000
    // > 7000.
    Pair mi;
    for (int uidIdx = 0; uidIdx < lastSet.size(); uidIdx++) {
      int uid = lastSet.keyAt(uidIdx);
      mi = (Pair)firstSet.get(uid);
      if (mi != null) {
        Pair mj = (Pair)lastSet.get(uid);
        this.rxDelta = ((int)((((Long)((ProcessState)this.samples.get(((Integer)mj.first).intValue())).rxValues.get(((Integer)mj.second).intValue())).longValue() - ((Long)((ProcessState)this.samples.get(((Integer)mi.first).intValue())).rxValues.get(((Integer)mi.second).intValue())).longValue()) / 1000L));

        this.txDelta = ((int)((((Long)((ProcessState)this.samples.get(((Integer)mj.first).intValue())).txValues.get(((Integer)mj.second).intValue())).longValue() - ((Long)((ProcessState)this.samples.get(((Integer)mi.first).intValue())).txValues.get(((Integer)mi.second).intValue())).longValue()) / 1000L));

        long sampleDeltaMsec = ((ProcessState)this.samples.get(((Integer)mj.first).intValue())).startTime - ((ProcessState)this.samples.get(((Integer)mi.first).intValue())).startTime;

        // the app must account for more than 70% of the dominant direction
        boolean isRxDominant = (this.rxKb > this.txKb) && (this.rxDelta * 10 > this.rxKb * 7);
        boolean isTxDominant = (this.rxKb < this.txKb) && (this.txDelta * 10 > this.txKb * 7);

        if ((sampleDeltaMsec > 0L) && (
          (isRxDominant) || (isTxDominant))) {
          this.peakRate = ((int)(8L * (((Long)((ProcessState)this.samples.get(((Integer)mj.first).intValue())).rxValues.get(((Integer)mj.second).intValue())).longValue() - ((Long)((ProcessState)this.samples.get(((Integer)mi.first).intValue())).rxValues.get(((Integer)mi.second).intValue())).longValue()) / sampleDeltaMsec));

          this.peakTxRate = ((int)(8L * (((Long)((ProcessState)this.samples.get(((Integer)mj.first).intValue())).txValues.get(((Integer)mj.second).intValue())).longValue() - ((Long)((ProcessState)this.samples.get(((Integer)mi.first).intValue())).txValues.get(((Integer)mi.second).intValue())).longValue()) / sampleDeltaMsec));

          this.bestKey = uid;
          this.cellId = ((Integer)((ProcessState)this.samples.get(((Integer)mi.first).intValue())).importances.get(((Integer)mi.second).intValue())).intValue();
          break;
        }
        // A uid that fails the test leaves no trace; its deltas and rates are reset before the
        // next uid is tried.
        this.bestKey = -1;
        this.rxDelta = 0;
        this.txDelta = 0;
        this.peakRate = 0;
        this.peakTxRate = 0;
      }
    }

    // Bitrates are computed only for a matched app, in the direction fixed by the first extension.
    if (this.bestKey >= 0) {
      this.bitrates = computeBitrates(this.startIndex, this.endIndex, this.rising);
    }
    else if ((this.bestKey == -1) && (this.maxSignal == 3)) {
      this.bestKey = -2;
      this.penalty += 4;
    }

    // Releasing the list means the session cannot be extended or analyzed again.
    this.samples = null;

    return this.bestKey != -1;
  }

  /**
   * Returns the five highest rates, highest first, padded with zeros. For example, sorted [5, 8,
   * 12, 40] gives [40, 12, 8, 5, 0].
   */
  public final Integer[] getLastBitrates() {
    if (this.bitrates == null) { return null;
    }
    Integer[] bitr = { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) };

    int sink = 0; for (int j = this.bitrates.length - 1; (j > this.bitrates.length - 6) && (j >= 0); j--) {
      bitr[(sink++)] = this.bitrates[j];
    }
    return bitr;
  }
}
