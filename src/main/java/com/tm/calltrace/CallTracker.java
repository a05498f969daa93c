package com.tm.calltrace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.config.ConfigReader;
import com.tm.database.DateFormatter;
import com.tm.database.DeviceReport;
import com.tm.database.PayloadBuilder;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.EventType;
import com.zalrerix.monitoring.MonitorEvent;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.ShellCommandTask;
import com.zalrerix.monitoring.StatusSource;
import com.tm.network.NetworkProvider;
import com.tm.network.TrafficProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.records.FeatureFlags;
import com.tm.wifi.Wifi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Follows each call through numbered phases on a NetworkStateTracker ticket: 0 before the call
 * connects, 1 while it is connected and 2 after it ends. An ended ticket is kept in callTickets
 * under the elapsedRealtime at which it ended. postProcessCalls attaches call log data to it after
 * 1 s and closes and removes it after 60 s.
 */
public final class CallTracker implements Handler.Callback, StatusSource {
   private final int TYPE_INCOMING = 0;
   private final int TYPE_OUTGOING = 1;
   private final int TYPE_MISSED = 2;
   private final String timeStampKey = "TimeStampCallEnd";
   private final String resendKey = "NumberOfResend";
   private TelephonyManager telephony;
   private NetworkMonitor monitor;
   private final TrafficProvider tracker = NetworkProvider.getTraffic();
   private Object callLock = new Object();
   private Object signalLock = new Object();
   private Object cellLock = new Object();
   private final Wifi wifi;
   /**
    * A ticket whose phase is -1 counts as having no call in progress; onCallStateChanged replaces
    * it before recording anything.
    */
   private NetworkStateTracker currentTicket = new NetworkStateTracker();
   /**
    * Keys are Long elapsedRealtime values of call ends and values are NetworkStateTracker tickets.
    * The TreeMap walks the keys in ascending order, so older ended calls are handled first.
    */
   private TreeMap callTickets = new TreeMap();
   private SignalStrength signalStrength = null;
   private long signalTimestamp = 0L;
   private int signalNetworkType = 0;
   private SignalSnapshot cellSnapshot;
   private String msisdn = null;
   /**
    * -1 means no call end is known yet. The constructor overwrites it with the persisted value.
    */
   private long lastCallEnd = -1L;
   private int lastCallDuration = 0;
   private int phoneState;
   private Handler handler;
   private int registrationState;
   private final String versionString;
   private int networkState;

   /**
    * The last number hash, call end time and call duration are restored from PrefStore, so redial
    * timing carries over a restart. new Handler(this) binds to the calling thread's Looper, so
    * this constructor must run on a thread that has one.
    */
   public CallTracker(TelephonyManager telephony, NetworkMonitor monitor, Wifi wifi) {
      CallLogTrace.getInstance();
      this.handler = new Handler(this);
      this.phoneState = 0;
      this.telephony = telephony;
      this.monitor = monitor;
      this.wifi = wifi;
      // This relies on telephony having been assigned above; with a null TelephonyManager the
      // snapshot is null.
      this.cellSnapshot = this.createSnapshot();
      this.lastCallEnd = PrefStore.getLastNrHashTimestamp();
      this.msisdn = PrefStore.getLastNrHash();
      String restoredMsisdn;
      if(this.msisdn == null) {
         restoredMsisdn = "NULL";
      } else {
         restoredMsisdn = this.msisdn;
      }

      this.lastCallDuration = PrefStore.getDurationLastCall();
      // Builds the literal "v{11}", which getDescription returns.
      this.versionString = "v{" + 11 + "}";
      // When no configuration is present, the state stays 0 and message 2 fires after 10 s to
      // start a ShellCommandTask. Message 5 later sets the state to 1.
      if(ConfigReader.isConfigured(CoreMediator.getContext())) {
         this.registrationState = 2;
      } else {
         this.registrationState = 0;
         this.handler.sendEmptyMessageDelayed(2, 10000L);
      }

      // The RIL trace mode always mirrors registrationState, and handleMessage keeps the two in
      // step.
      RilLogTrace.getInstance().setMode(this.registrationState);
   }

   /**
    * Returns null until a signal reading has arrived, so every caller must accept a null log. The
    * time and network type used are the ones captured with that reading, not current values.
    */
   private String buildSignalLog(String prefix) {
      String log;
      if(this.signalStrength != null) {
         StringBuilder builder = new StringBuilder();
         DeviceReport.appendSignalWithTime(builder, prefix, this.signalStrength, this.signalTimestamp, this.signalNetworkType);
         log = builder.toString();
      } else {
         log = null;
      }

      return log;
   }

   /**
    * Stored under "CaTv2", the same label getLabel reports, and only while the calls feature is
    * on.
    */
   private void logCallTicket(NetworkStateTracker ticket) {
      if(FeatureFlags.isCalls()) {
         StringBuilder builder = new StringBuilder();
         ticket.dumpSession(builder, this.registrationState);
         CoreMediator.getInstance().storeValue("CaTv2", builder.toString());
      }

   }

   /**
    * Captures traffic counters, signal, Wi-Fi and a fresh cell snapshot into currentTicket for
    * phase 0, 1 or 2. Any other phase stores no session but is still set as the ticket phase.
    * Without a TrafficProvider both byte counts stay 0.
    */
   private void recordCallEvent(int phase, String number) {
      this.cellSnapshot = this.createSnapshot();
      long rxBytes = 0L;
      long txBytes = 0L;
      if(this.tracker != null) {
         rxBytes = this.tracker.getMobileRxBytes();
         txBytes = this.tracker.getMobileTxBytes();
      }

      String signalLog = this.buildSignalLog("SIs");
      StringBuilder scanRecord = this.wifi.buildScanRecord();
      int wifiState = this.wifi.getWifiState();
      switch(phase) {
      case 0:
         PreSession preSession = new PreSession(rxBytes, txBytes, this.cellSnapshot, number, this.networkState, signalLog, scanRecord, wifiState);
         this.currentTicket.setPreSession(preSession);
         break;
      case 1:
         InSession inSession = new InSession(rxBytes, txBytes, this.cellSnapshot, this.networkState, signalLog, scanRecord, wifiState);
         this.currentTicket.setInSession(inSession);
         // Seeds the in-call tracker with the latest reading, so a call with no later signal
         // change still has one sample.
         this.currentTicket.getInSession().getInTracker().recordSignal(this.signalTimestamp, this.signalStrength, this.signalNetworkType);
         break;
      case 2:
         PostSession postSession = new PostSession(rxBytes, txBytes, this.cellSnapshot, this.networkState, signalLog, scanRecord, wifiState);
         this.currentTicket.setPostSession(postSession);
         break;
      default:
         break;
      }

      this.currentTicket.setPhase(phase);
   }

   /**
    * Marks the current time on every ended ticket still in its 60 s post-call phase 2. This runs
    * when another call starts, so that the overlap shows in the earlier ticket.
    */
   private void finishActiveTickets() {
      Iterator keys = this.callTickets.keySet().iterator();

      while(keys.hasNext()) {
         Long key = (Long)keys.next();
         NetworkStateTracker ticket = (NetworkStateTracker)this.callTickets.get(key);
         if(ticket != null && ticket.getPhase() == 2) {
            long time = ticket.toAbsoluteTime(SystemClock.elapsedRealtime());
            if(ticket.getPostSession() != null) {
               ticket.getPostSession().addCellChangeTime(Long.valueOf(time));
            }
         }
      }

   }

   /**
    * Falls back to 0, the unknown network type, when there is no TelephonyManager.
    */
   private int getNetworkType() {
      int networkType;
      if(this.telephony != null) {
         networkType = this.telephony.getNetworkType();
      } else {
         networkType = 0;
      }

      return networkType;
   }

   /**
    * Returns null without a TelephonyManager or operator. Sessions receive that null, and
    * CallRecord skips a null snapshot.
    */
   private SignalSnapshot createSnapshot() {
      boolean roaming = CoreMediator.isRoaming();
      String operator;
      if(this.telephony != null) {
         operator = this.telephony.getNetworkOperator();
      } else {
         operator = null;
      }

      long time = this.currentTicket.toAbsoluteTime(SystemClock.elapsedRealtime());
      SignalSnapshot snapshot;
      if(this.telephony != null && operator != null) {
         snapshot = new SignalSnapshot(time, operator, roaming, this.telephony.getCellLocation(), this.getNetworkType(), this.signalStrength, this.signalNetworkType);
      } else {
         snapshot = null;
      }

      return snapshot;
   }

   /**
    * Runs on every state callback and on delayed messages 0 and 1. Each ended ticket gets a
    * one-time attach step at 1 s of age and a close step at 60 s of age. For example, a ticket
    * keyed 5,000,000 checked at 5,061,000 is 61 s old, so both steps run in the same pass.
    * Finished keys are gathered and removed after the loop, because removing through the map while
    * iterating its keySet throws ConcurrentModificationException.
    */
   public final void postProcessCalls() {
      if(this.callTickets != null) {
         synchronized(this.callLock) {
            ArrayList doneKeys = new ArrayList();
            long now = SystemClock.elapsedRealtime();
            Iterator keys = this.callTickets.keySet().iterator();

            while(keys.hasNext()) {
               Long key = (Long)keys.next();
               if(key != null) {
                  long age = Math.abs(now - key.longValue());
                  if(age >= 1000L) {
                     NetworkStateTracker ticket = (NetworkStateTracker)this.callTickets.get(key);
                     if(ticket == null) {
                        continue;
                     }

                     // call log and RIL data are attached only once per ticket
                     if(ticket.getCallRecord() == null && ticket.getDataStats() == null) {
                        long startTime = ticket.getStartTime();
                        // This continue also skips the 60 s close step for this ticket in the
                        // current pass.
                        if(startTime == -1L) {
                           continue;
                        }

                        long endTime = ticket.toAbsoluteTime(key.longValue());
                        // The call log is reloaded first so that the call that just ended can be
                        // matched.
                        CallLogTrace.getInstance().loadNewEntries(true);
                        CallLogEntry entry = CallLogTrace.getInstance().findEntryNear(startTime);
                        // A null entry is stored as the call record as it is.
                        if(entry != null) {
                           entry.setTimestampEnd(endTime);
                        }

                        ticket.setCallRecord(entry);
                        String rilLog = RilLogTrace.getInstance().pollLog();
                        if(rilLog != null) {
                           // The dump is kept free of line breaks inside the one-line log.
                           ticket.setDebugDump(Base64.encodeToString(rilLog.getBytes(), Base64.NO_WRAP));
                        }

                        ticket.setDataStats(RilLogTrace.getInstance().snapshot(startTime, endTime));
                        // This ticket's number hash and session time become the reference point
                        // for the next call.
                        ticket.checkMsisdnChange(this.msisdn, this.lastCallEnd);
                        this.msisdn = ticket.getMsisdn();
                        this.lastCallEnd = ticket.getSessionTime();
                        int previousDuration = this.lastCallDuration;
                        int timespan = ticket.getElapsedSeconds();
                        // A timespan of -1 means there is no earlier call to compare with, so no
                        // redial event is posted.
                        if((long)timespan != -1L) {
                           Bundle bundle = new Bundle();
                           bundle.putInt("CALL_DUR", previousDuration);
                           bundle.putInt("CALL_TIMESPAN", timespan);
                           MonitorEvent event = new MonitorEvent(EventType.REDIALING_EVENT, bundle);
                           CoreMediator.getInstance().postEvent(event);
                        }

                        // Updated only after the event is posted, so the event carries the
                        // previous call's value. It is persisted so it survives a restart.
                        this.lastCallDuration = ticket.getCallCount();
                        PrefStore.setDurationLastCall(this.lastCallDuration);
                        CallLogTrace.getInstance().dumpState();
                        RilLogTrace.getInstance().logMaps();
                        if(FeatureFlags.isCalls()) {
                           StringBuilder log = new StringBuilder();
                           RilLogTrace.getInstance().appendLog(log, endTime);
                           ticket.dumpState(log);
                           CoreMediator.getInstance().storeValue("CaTv2", log.toString());
                        }
                     }
                  }

                  if(age >= 60000L) {
                     NetworkStateTracker expired = (NetworkStateTracker)this.callTickets.get(key);
                     if(expired != null) {
                        new StringBuilder("Save this call ticket with postcall start timestamp: ").append(DateFormatter.format(expired.toAbsoluteTime(key.longValue())));
                        long endTime = expired.toAbsoluteTime(SystemClock.elapsedRealtime());
                        // Overwrites the end fields that the post-call session copied from its
                        // start values.
                        expired.getPostSession().setEndTime(endTime);
                        if(this.tracker != null) {
                           expired.getPostSession().setEndRealtime(this.tracker.getMobileRxBytes());
                           expired.getPostSession().setEndTrafficBytes(this.tracker.getMobileTxBytes());
                        }
                        expired.getPostSession().setEndDetail(this.buildSignalLog("SIe"));
                        expired.getPostSession().setEndWifiState(this.wifi.buildScanRecord());
                        expired.getPostSession().setEndSignalStrength(this.networkState);
                        // Phase 3 marks the ticket as closed, so the phase 2 loops in the
                        // callbacks skip it.
                        expired.setPhase(3);
                        this.logCallTicket(expired);
                        doneKeys.add(key);
                     }
                  }
               }
            }

            Iterator done = doneKeys.iterator();

            while(done.hasNext()) {
               Long key = (Long)done.next();
               if(this.callTickets.containsKey(key)) {
                  new StringBuilder("Remove call ticket timestamp: ").append(DateFormatter.format(key.longValue()));
                  this.callTickets.remove(key);
               }
            }
         }
      }

   }

   /**
    * The state is kept for later snapshots and is also recorded into every ticket still in
    * post-call phase 2.
    */
   public final void onNetworkStateChanged(int state) {
      this.networkState = state;
      Iterator keys = this.callTickets.keySet().iterator();

      while(keys.hasNext()) {
         Long key = (Long)keys.next();
         NetworkStateTracker ticket = (NetworkStateTracker)this.callTickets.get(key);
         if(ticket.getPhase() == 2) {
            long time = ticket.toAbsoluteTime(SystemClock.elapsedRealtime());
            ticket.getPostSession().getPostTracker().recordSignal(time, state);
         }
      }

      this.postProcessCalls();
   }

   /**
    * Phone states are TelephonyManager's 0 idle, 1 ringing and 2 off-hook. The handled transitions
    * are 0 or 1 to 2 (connected), 0 to 1 (ringing), 2 to 1 (another call rings during a call) and
    * 1 or 2 to 0 (ended). Every other transition is ignored.
    */
   public final void onCallStateChanged(int state, String number) {
      if(this.currentTicket.getPhase() == -1) {
         this.currentTicket = new NetworkStateTracker();
         // only a hash of the number's last six characters is kept
         if(number != null && number.length() > 0) {
            // A number shorter than six characters is hashed whole. For example, a 10-character
            // number keeps its last 6 characters.
            String suffix = number.substring(Math.max(0, number.length() - 6));
            number = Long.toHexString(PayloadBuilder.hashToLong(suffix));
         }
      }

      long now = System.currentTimeMillis();
      if((this.phoneState == 0 || this.phoneState == 1) && state == 2) {
         if(this.phoneState == 0) {
            // An outgoing call starting during other calls' post-call windows marks them through
            // finishActiveTickets.
            this.finishActiveTickets();
         } else {
            new StringBuilder("Callstate: incoming call accepted: ").append(number).append(" DateTime: ").append(DateFormatter.format(now));
         }

         this.phoneState = state;
         // The in-call session is recorded only once per ticket.
         if(this.currentTicket.getInSession() == null) {
            this.recordCallEvent(1, number);
         }
      } else if(this.phoneState == 0 && state == 1) {
         this.phoneState = state;
         if(this.currentTicket.getPreSession() == null) {
            this.recordCallEvent(0, number);
         }

         this.finishActiveTickets();
      } else if(this.phoneState == 2 && state == 1) {
         this.phoneState = state;
         // A second call ringing during a connected call is marked on the in-call session, but
         // only in phase 1.
         long time = this.currentTicket.toAbsoluteTime(SystemClock.elapsedRealtime());
         if(this.currentTicket.getPhase() == 1) {
            this.currentTicket.getInSession().addCellChangeTime(Long.valueOf(time));
         }

         this.finishActiveTickets();
      } else if((this.phoneState == 2 || this.phoneState == 1) && state == 0) {
         if(this.phoneState == 2) {
            new StringBuilder("Callstate: call ended Number: ").append(number).append(" DateTime: ").append(DateFormatter.format(now));
         } else if(this.phoneState == 1) {
            new StringBuilder("Callstate: incoming call missed Number: ").append(number).append(" DateTime: ").append(DateFormatter.format(now));
         }

         this.phoneState = state;
         if(this.currentTicket.getPostSession() == null) {
            this.recordCallEvent(2, number);
         }

         // If two calls end in the same millisecond, the later put replaces the earlier ticket.
         long endedAt = SystemClock.elapsedRealtime();
         this.callTickets.put(Long.valueOf(endedAt), this.currentTicket);
         this.logCallTicket(this.currentTicket);
         // Message 1 after 1 s runs the attach step and message 0 after 60 s runs the close step,
         // matching the age thresholds in postProcessCalls.
         this.handler.sendEmptyMessageDelayed(1, 1000L);
         this.currentTicket = new NetworkStateTracker();
         this.handler.sendEmptyMessageDelayed(0, 60000L);
      }

   }

   /**
    * The pre-call and in-call sessions share the snapshot built under cellLock. Each ticket still
    * in post-call phase 2 gets its own snapshot, timed in that ticket's time base.
    */
   public final void onCellChanged(CellLocation location, String operator, boolean roaming) {
      int networkType;
      synchronized(this.cellLock) {
         long time = this.currentTicket.toAbsoluteTime(SystemClock.elapsedRealtime());
         networkType = this.getNetworkType();
         this.cellSnapshot = new SignalSnapshot(time, operator, roaming, location, networkType, this.signalStrength, this.signalNetworkType);
      }

      if(this.currentTicket.getPhase() != -1) {
         if(this.currentTicket.getPhase() == 0) {
            this.currentTicket.getPreSession().addCellSnapshot(this.cellSnapshot);
         }

         if(this.currentTicket.getPhase() == 1) {
            this.currentTicket.getInSession().addCellSnapshot(this.cellSnapshot);
         }
      }

      Iterator keys = this.callTickets.keySet().iterator();

      while(keys.hasNext()) {
         Long key = (Long)keys.next();
         NetworkStateTracker ticket = (NetworkStateTracker)this.callTickets.get(key);
         if(ticket.getPhase() == 2) {
            long time = ticket.toAbsoluteTime(SystemClock.elapsedRealtime());
            SignalSnapshot snapshot = new SignalSnapshot(time, operator, roaming, location, networkType, this.signalStrength, this.signalNetworkType);
            ticket.getPostSession().addCellSnapshot(snapshot);
         }
      }

      this.postProcessCalls();
   }

   public final void onSignalChanged(SignalStrength strength) {
      synchronized(this.signalLock) {
         this.signalStrength = strength;
         // The time is in currentTicket's time base, so recorded samples line up with that ticket.
         this.signalTimestamp = this.currentTicket.toAbsoluteTime(SystemClock.elapsedRealtime());
         this.signalNetworkType = this.getNetworkType();
         if(this.currentTicket.getPhase() == 1) {
            this.currentTicket.getInSession().getInTracker().recordSignal(this.signalTimestamp, this.signalStrength, this.signalNetworkType);
         }
      }

      this.postProcessCalls();
   }

   /**
    * Finished sessions log MRAB{1}. postProcessCalls runs afterwards so that due tickets are
    * handled right away.
    */
   public final void flushTickets() {
      if(this.currentTicket != null) {
         if(this.currentTicket.getPhase() == 0 && this.currentTicket.getPreSession() != null) {
            this.currentTicket.getPreSession().markFinished();
         }

         if(this.currentTicket.getPhase() == 1 && this.currentTicket.getInSession() != null) {
            this.currentTicket.getInSession().markFinished();
         }
      }

      if(this.callTickets != null) {
         Iterator keys = this.callTickets.keySet().iterator();

         while(keys.hasNext()) {
            Long key = (Long)keys.next();
            NetworkStateTracker ticket = (NetworkStateTracker)this.callTickets.get(key);
            if(ticket.getPhase() == 2 && ticket.getPostSession() != null) {
               ticket.getPostSession().markFinished();
            }
         }
      }

      this.postProcessCalls();
   }

   /**
    * Drops ended tickets without storing them.
    */
   public final void clearTickets() {
      if(this.callTickets != null) {
         this.callTickets.clear();
      }

   }

   @Override
   public final String getLabel() {
      return "CaTv2";
   }

   @Override
   public final String getDescription() {
      return this.versionString;
   }

   @Override
   public final boolean handleMessage(Message message) {
      switch(message.what) {
      case 0:
      case 1:
         this.postProcessCalls();
         break;
      case 2:
         new ShellCommandTask(this.handler).execute();
         break;
      case 5:
         this.registrationState = 1;
         RilLogTrace.getInstance().setMode(this.registrationState);
         break;
      default:
         break;
      }

      return false;
   }

   @Override
   public final ReportBuilder getDetails() {
      return null;
   }
}
