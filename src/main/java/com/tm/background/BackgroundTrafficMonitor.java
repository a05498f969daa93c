/*
 * Samples device-wide rx and tx byte totals from TrafficStats, groups the samples into sessions of
 * steady traffic, and stores those sessions as "BGT" text. takeSample reads the totals. When
 * either total has moved, it stamps a ProcessState with the latest cell, network name, roaming
 * flag, signal text, audio mode, screen state and per-process figures. It adds that sample to
 * sampleBuffer, which keeps blocks split by gaps over two seconds, and to samples, the rolling
 * window for analyzeSamples. onTick and sampleIfDue drive sampling; flushSamples cuts the buffer
 * into TrafficSession objects and writes them out. Listeners sit in a static list guarded by lock
 * and receive peak rates and a delayed message 501.
 */
package com.tm.background;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.database.TimeSpan;
import com.tm.network.NetworkProvider;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.StatusSource;
import com.tm.records.FeatureFlags;
import com.tm.wifi.Wifi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BackgroundTrafficMonitor
  implements Handler.Callback, StatusSource
{
  /**
   * Supplies the timestamp stamped on every sample; SignalListener also reads it for signalTime.
   */
  final TimeSpan clock;
  /**
   * Static, so it is shared by every instance; it guards the static listener list during adds and
   * every notification loop.
   */
  private static final Object lock = new Object();
  static final ArrayList<ProcessListener> listeners = new ArrayList<>();
  private final Handler handler;
  private final String versionTag;
  /**
   * Rolling window for analyzeSamples. It is created on the first changed reading, and once it
   * spans more than 20 seconds it is cut back to its last sample.
   */
  List<ProcessState> samples = null;

  /**
   * Samples kept for session building; flushSamples empties it completely.
   */
  private final SampleBuffer sampleBuffer = new SampleBuffer();
  private CellLocation cellLocation = null;
  private String networkName = "";
  private boolean roaming = false;
  /**
   * Holds the value given to setNetworkType. SignalListener formats signal strength with it, and
   * each sample copies it into count.
   */
  protected int signalLevel = 0;
  /**
   * Counts samples taken since the last reset; onTick flushes at 20 and sampleIfDue stops at 30.
   */
  private int sampleCount = 0;
  /**
   * Counts readings whose totals both matched the last recorded ones; more than four trigger a
   * flush in onTick.
   */
  private int unchangedCount = 0;
  public boolean idle = true;
  /**
   * Totals from the last reading that changed. They start at zero, so the first reading is
   * recorded unless both totals are zero.
   */
  private long lastRxBytes = 0L;
  private long lastTxBytes = 0L;
  /**
   * Written by SignalListener on each signal-strength callback and copied into the next recorded
   * sample.
   */
  protected CharSequence signalInfo = null;
  protected long signalTime = 0L;
  protected SignalListener phoneListener = new SignalListener(this);

  ProcessList processMonitor = new ProcessList();
  /**
   * Null while unknown; each sample copies it, and extend only splits sessions when both sides are
   * known.
   */
  private Boolean screenOn = null;

  /**
   * Fills the cached process list once, so an onTick before start can still use cached processes.
   */
  public BackgroundTrafficMonitor() {
    this.clock = NetworkProvider.getCollector();

    this.versionTag = "version{11}";
    this.handler = new Handler(this);

    ActivityManager activityManager = (ActivityManager)CoreMediator.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    this.processMonitor.refresh(activityManager);
  }

  /**
   * A listener already in the list (by equals) is not added twice, so it is notified once per
   * event.
   */
  public static void addListener(ProcessListener listener) {
    synchronized (lock) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
      return;
    }
  }

  /**
   * Writes one session as an "e{...}" record of pipe-separated fields:
   * start|duration|rxKb|txKb|rxRate|txRate|location|network|roaming|signal|wifi, plus per-app
   * fields when an app was matched. Signal, wifi scan, audio, screen and penalty groups are
   * appended after the closing brace.
   */
  private static void appendSample(StringBuilder builder, TrafficSession session, PackageManager packageManager)
  {
    builder.append("e{");
    builder.append(CodecUtils.formatTimestamp(session.startTime));
    builder.append("|");

    builder.append(session.durationMs);
    builder.append("|");
    builder.append(String.valueOf(session.rxKb));
    builder.append("|");
    builder.append(String.valueOf(session.txKb));
    builder.append("|");
    builder.append(String.valueOf(session.rxRate));
    builder.append("|");
    builder.append(String.valueOf(session.txRate));
    builder.append("|");

    builder.append(session.location);
    builder.append("|");

    builder.append(session.networkName);
    builder.append("|");
    if (session.roaming) {
      builder.append("1");
    }
    else {
      builder.append("0");
    }
    builder.append("|");
    builder.append(session.signal + "|");
    builder.append(session.wifi ? "1" : "0");
    // Sessions with bestKey -1 or -2 carry no per-app fields.
    if (session.bestKey >= 0) {
      builder.append("|");
      builder.append(NetworkUtils.getPackageNameForUid(packageManager, session.bestKey));
      builder.append("|");
      builder.append(NetworkUtils.mapImportance(session.cellId));
      builder.append("|");
      builder.append(session.rxDelta);
      builder.append("|");
      builder.append(session.txDelta);
      builder.append("|");
      builder.append(session.peakRate);
      builder.append("|");
      builder.append(session.peakTxRate);

      // getLastBitrates returns five slots, highest first; the loop below writes at most the first
      // four and stops at the first slot that is not positive.
      Integer[] bitrates = session.getLastBitrates();
      if (bitrates != null)
        for (int i = 0; (i < bitrates.length - 1) && (bitrates[i] > 0); i++) {
          builder.append("|" + bitrates[i]);
        }
    }
    builder.append("}");

    // sigt is the whole seconds between the last signal update and the session start. For example,
    // a start 10,500 ms after the update gives sigt{10}. It is omitted when the two times are
    // equal.
    if (session.signalInfo != null) {
      long sampleStart = session.startTime;
      long signalUpdate = session.signalTime;
      long deltaMs = sampleStart - signalUpdate;
      if (deltaMs != 0L) {
        builder.append("sigt{" + deltaMs / 1000L + "}");
      }
      builder.append(session.signalInfo);
    }

    // When Wifi.getInstance returns null, the record carries no scan or wifi state group.
    Wifi wifi = Wifi.getInstance();
    if (wifi != null) {
      builder.append(wifi.buildScanRecord());
      builder.append("ws{" + wifi.getWifiState() + "}");
    }
    // aud is the highest importance seen in the session, dis is the screen state (-1 unknown, 0
    // off, 1 on), and state is the accumulated penalty.
    builder.append("aud{" + session.getMaxSignal() + "}");
    builder.append("dis{" + session.getForeground() + "}");
    builder.append("state{" + session.penalty + "}");
  }

  /**
   * Records a sample only when either device total moved since the last recorded one; an unchanged
   * reading only bumps unchangedCount. useCachedProcesses picks between the list refreshed by
   * start and a fresh ActivityManager query.
   */
  private void takeSample(boolean useCachedProcesses)
  {
    this.idle = false;

    this.sampleCount += 1;
    long currentRxBytes = TrafficStats.getTotalRxBytes();
    long currentTxBytes = TrafficStats.getTotalTxBytes();

    if ((currentRxBytes == this.lastRxBytes) && (currentTxBytes == this.lastTxBytes)) {
      this.unchangedCount += 1;
    } else {
      ProcessState sample = new ProcessState();
      sample.startTime = this.clock.getStartTime();
      // endTime and elapsed carry the cumulative rx and tx byte totals; the rate code below and in
      // TrafficSession subtracts these fields.
      sample.endTime = currentRxBytes;
      sample.elapsed = currentTxBytes;

      sample.stats.update(this.cellLocation);
      sample.name = this.networkName;
      sample.ready = this.roaming;
      sample.hasData = NetworkUtils.isMobileNetworkConnected();
      sample.label = this.signalInfo;
      sample.lastUpdate = this.signalTime;
      sample.count = this.signalLevel;

      sample.setImportance(NetworkUtils.getAudioMode());
      sample.setScreenOn(this.screenOn);

      if (useCachedProcesses) {
        sample.collectProcesses(this.processMonitor.processes);
      } else {
        ActivityManager activityManager = (ActivityManager)CoreMediator.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        sample.collectProcesses(activityManager.getRunningAppProcesses());
      }
      SampleBuffer buffer = this.sampleBuffer;
      int sampleCapacity = CoreMediator.getConfig().getMaxBackgroundSamples();

      // Once the configured capacity is reached, new samples skip the buffer but still enter the
      // analyzeSamples window.
      if (buffer.samples.size() < sampleCapacity)
        if (buffer.samples.size() == 0) {
          buffer.samples.add(sample);
        } else {
          ProcessState lastSample = (ProcessState)buffer.samples.get(buffer.samples.size() - 1);
          long sampleDelta = sample.startTime - lastSample.startTime;

          // A gap over two seconds closes the open block and starts a new one at this sample, so
          // blockStart points to the first sample of the open block. For example, a last sample at
          // 10,000 ms and a new one at 13,000 ms give a gap of 3,000 ms.
          if (sampleDelta > 2000L)
          {
            ProcessState stateFirst = (ProcessState)buffer.samples.get(buffer.blockStart);
            // a block shorter than two seconds is dropped
            if (lastSample.startTime - stateFirst.startTime < 2000L)
            {
              int blockSize = buffer.samples.size();
              int removed;
              // Removing at the fixed index blockStart shifts the tail down each time, so the loop
              // deletes every sample from blockStart to the end.
              for (removed = buffer.blockStart; removed < blockSize; removed++) {
                buffer.samples.remove(buffer.blockStart);
              }
            }

            buffer.samples.add(sample);
            int lastIdx = buffer.samples.size() - 1;
            buffer.blockStart = lastIdx;
          }
          else if (sampleDelta > 0L)
          {
            long rxDelta = sample.endTime - lastSample.endTime;
            long txDelta = sample.elapsed - lastSample.elapsed;
            if ((rxDelta / sampleDelta > 1L) || (txDelta / sampleDelta > 1L)) {
              buffer.samples.add(sample);
            }
          }
        }
      if (this.samples == null) {
        this.samples = new ArrayList<>();
      }
      this.samples.add(sample);
      analyzeSamples();
      // The baseline moves only on changed readings, so unchanged readings keep comparing against
      // the last recorded totals.
      this.lastRxBytes = currentRxBytes;
      this.lastTxBytes = currentTxBytes;
    }
  }

  /**
   * Session building runs when the open block starts past index 0 or at least 20 samples are
   * buffered. It grows a session while extend accepts each next index, and keeps a closed session
   * when analyze succeeds and the list is under capacity. Every stored session is then formatted,
   * the buffer is emptied, and the text is stored when the feature flag is on.
   */
  private void flushSamples()
  {
    int removeIndex = 1;
    SampleBuffer buffer = this.sampleBuffer;
    if ((buffer.blockStart != 0) || (buffer.samples.size() >= 20))
    {
      TrafficSession session = new TrafficSession(buffer.samples, 0);
      int sessionCapacity = CoreMediator.getConfig().getMaxBackgroundSamples();
      for (int n = 1; n < buffer.blockStart; n++) {
        if (!session.extend(n)) {
          if ((session.analyze()) && (buffer.blocks.size() < sessionCapacity)) {
            buffer.blocks.add(session);
          }
          session = new TrafficSession(buffer.samples, n);
        }
      }

      // When all samples form one open block of 20 or more, the last session is stretched to the
      // final sample without extend's checks, and its penalty is raised by 2.
      if ((buffer.blockStart == 0) && (buffer.samples.size() >= 20)) {
        session.penalty += 2;
        session.endIndex = (buffer.samples.size() - 1);
      }

      if (session.analyze()) {
        buffer.blocks.add(session);
      }

      for (; removeIndex < buffer.blockStart; removeIndex++) {
        buffer.samples.remove(0);
      }

      buffer.blockStart = 0;
    }

    StringBuilder builder = new StringBuilder();
    ArrayList<TrafficSession> blocks = this.sampleBuffer.blocks;
    int blockCount = this.sampleBuffer.blocks.size();
    // Read once, so formatting and storing follow the same flag value.
    boolean enabled = FeatureFlags.isAppsBgtput();
    for (int j = 0; j < blockCount; j++)
    {
      TrafficSession session = blocks.get(j);

      if (enabled) {
        appendSample(builder, session, CoreMediator.getContext().getPackageManager());
      }
    }

    // Sessions and samples are dropped here whether or not they were stored, so each session is
    // reported at most once.
    SampleBuffer clearedBuffer = this.sampleBuffer;
    clearedBuffer.blocks.clear();
    clearedBuffer.samples.clear();
    clearedBuffer.blockStart = 0;

    if (enabled)
      CoreMediator.getInstance().storeValue("BGT", builder.toString());
  }

  // Notifies the listeners of the peak rate once the samples span more than 20 seconds.
  private boolean analyzeSamples() {
    // Rates need at least two samples.
    if (this.samples.size() < 2) {
      return false;
    }
    ProcessState firstSample = (ProcessState)this.samples.get(0);
    ProcessState lastSample = (ProcessState)this.samples.get(this.samples.size() - 1);
    // A first sample with a zero timestamp makes the window unusable, so the window is emptied.
    if (firstSample.startTime == 0L) {
      this.samples.clear();
      return false;
    }

    // Samples at 0 s and 25 s give a span of 25,000 ms and proceed; a span of exactly 20,000 ms
    // waits for more samples.
    long span = lastSample.startTime - firstSample.startTime;
    if (span <= 20000L)
      return false;
    int size = this.samples.size();
    int[] rxRates = new int[size];
    int[] txRates = new int[size];
    // Each interval's rate (8 × bytes / ms, i.e. kbit/s) goes into the rx or tx slot, whichever
    // direction moved more bytes. For example, 30,000 rx bytes in 1,000 ms gives 240. Slot 0 stays
    // zero.
    for (int i = size - 1; i > 0; i--) {
      ProcessState current = (ProcessState)this.samples.get(i);
      ProcessState previous = (ProcessState)this.samples.get(i - 1);
      long l = current.startTime - previous.startTime;
      if (l > 0L)
      {
        if (current.endTime - previous.endTime > current.elapsed - previous.elapsed)
          rxRates[i] = (int)((current.endTime - previous.endTime) * 8L / l);
        else
          txRates[i] = (int)((current.elapsed - previous.elapsed) * 8L / l);
      }
    }
    // After sorting, the last element of each array is that direction's peak.
    Arrays.sort(rxRates);
    Arrays.sort(txRates);

    int peakRx = rxRates[size - 1];
    int peakTx = txRates[size - 1];

    // Whether rx or tx dominates depends on the byte change across the whole window, not on any
    // single interval.
    boolean rxDominant = lastSample.endTime - firstSample.endTime > lastSample.elapsed - firstSample.elapsed;
    if ((peakRx > 0) && rxDominant) {
      Integer[] rates = { peakRx };
      synchronized (lock) {
        for (ProcessListener listener : listeners) {
          listener.onAdded(rates);
        }
      }
    }
    else if (peakTx > 0) {
      Integer[] rates = { peakTx };
      synchronized (lock) {
        for (ProcessListener listener : listeners) {
          listener.onRemoved(rates);
        }
      }
    }
    // Any nonzero peak restarts one 180-second timer for message 501; removing the pending one
    // first means there is at most one.
    if ((peakRx > 0) || (peakTx > 0)) {
      if (this.handler.hasMessages(501)) {
        this.handler.removeMessages(501);
      }
      this.handler.sendEmptyMessageDelayed(501, 180000L);
    }

    // Keeping the last sample makes the next window start where this one ended.
    this.samples.clear();
    this.samples.add(lastSample);
    return true;
  }

  /** The radio's network type, which picks the form of the signal readings. */
  public final void setNetworkType(int type)
  {
    this.signalLevel = type;
  }

  /**
   * A null location makes the next sampleIfDue call stop sampling.
   */
  public final void setLocation(CellLocation location, String name, boolean isRoaming)
  {
    this.cellLocation = location;
    this.networkName = name;
    this.roaming = isRoaming;
  }

  public final void setScreenOn(Boolean state)
  {
    this.screenOn = state;
  }

  public final void resetCounters()
  {
    this.sampleCount = 0;
    this.unchangedCount = 0;
  }

  /**
   * Only with the feature flag set does it clear the counters, mark the monitor active and
   * subscribe to signal-strength changes; the process list is refreshed either way.
   */
  public final void start()
  {
    if (FeatureFlags.isAppsBgtput()) {
      this.idle = false;
      this.sampleCount = 0;
      this.unchangedCount = 0;

      TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();
      if (telephonyManager != null) {
        telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
      }
    }

    ActivityManager activityManager = (ActivityManager)CoreMediator.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    this.processMonitor.refresh(activityManager);
  }

  /**
   * Unsubscribes the signal listener and flushes. Exceptions are logged rather than thrown.
   */
  public final void stop()
  {
    try
    {
      this.idle = true;

      TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();
      if (telephonyManager != null) {
        telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
      }
      flushSamples();
    } catch (Exception e) {
      CoreMediator.logError(e);
    }
  }

  /**
   * Returns false after calling stop once 30 samples have been taken since the last reset or while
   * no cell location is known. Otherwise it samples with a fresh process list.
   */
  public final boolean sampleIfDue()
  {
    if ((this.sampleCount >= 30) || (this.cellLocation == null)) {
      stop();
      return false;
    }
    takeSample(false);
    return true;
  }

  /**
   * At 20 samples it flushes instead of sampling. Once the unchanged count passes four, it also
   * flushes and resets both counters, so traffic that stays quiet closes the open blocks.
   */
  public final void onTick()
  {
    if (this.sampleCount >= 20) {
      flushSamples();
      this.sampleCount = 0;
    } else {
      takeSample(true);
    }

    if (this.unchangedCount > 4) {
      flushSamples();
      this.sampleCount = 0;
      this.unchangedCount = 0;
    }
  }

  @Override
  public final String getLabel()
  {
    return "BGT";
  }

  @Override
  public final String getDescription() {
    return this.versionTag;
  }

  @Override
  public final boolean handleMessage(Message message) {
    try {
      if (message.what == 501) {
        synchronized (lock) {
          for (ProcessListener listener : listeners) {
            listener.onUpdate();
          }
        }
      }
    }
    catch (Exception e) {
      CoreMediator.logError(e);
    }
    return false;
  }

  @Override
  public final ReportBuilder getDetails() {
    return null;
  }

  public static boolean isSupported()
  {
    return FeatureFlags.isAppsBgtput();
  }
}
