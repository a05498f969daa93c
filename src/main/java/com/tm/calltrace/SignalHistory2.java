package com.tm.calltrace;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-call record with its cell entries, which the iterator walks, and a ring buffer of up to 120
 * signal samples.
 */
public final class SignalHistory2 implements Iterable {
   long startTime;
   long lastTime;
   long disconnectTime;
   int signalStrength;
   CallLogEntry cellLog;
   int wifiState;
   int networkType = 0;
   private TelephonyManager telephony = null;
   /**
    * The methods use the literals 120 and 30 directly, so changing these fields alone changes
    * nothing.
    */
   private final int MAX_HISTORY;
   private final int MAX_ENTRIES;
   int counter;
   public int durationSeconds;
   int dropCount;
   boolean timeoutFlag;
   long alertTime;
   boolean alertFlag;
   String prefixLog;
   String suffixLog;
   String dropCause;
   boolean dropCauseFlag;
   String failCause;
   boolean failCauseFlag;
   int mrCount;
   int mrStatus;
   ArrayList cellEntries;
   StringBuilder startLog;
   StringBuilder endLog;
   public int pending;
   StringBuilder extraLog;
   String debugDump;
   private List signalSamples;
   private int sampleIndex;
   private boolean wrapped;

   public SignalHistory2(CellInfo cell, String mccMnc, boolean flagged, int cellNetworkType) {
      this.MAX_HISTORY = 120;
      this.MAX_ENTRIES = 30;
      this.counter = 0;
      this.durationSeconds = 0;
      this.dropCount = 0;
      this.timeoutFlag = false;
      this.alertTime = -1L;
      this.alertFlag = false;
      this.prefixLog = "";
      this.suffixLog = "";
      this.dropCause = null;
      this.dropCauseFlag = false;
      this.failCause = null;
      this.failCauseFlag = false;
      this.mrCount = 0;
      this.mrStatus = 0;
      this.cellEntries = new ArrayList(3);
      this.startLog = null;
      this.endLog = null;
      this.pending = 0;
      this.extraLog = null;
      this.debugDump = null;
      CellEntry entry = new CellEntry();
      entry.cell.copyFrom(cell);
      entry.mccMnc = mccMnc;
      entry.flagged = flagged;
      entry.signal = null;
      entry.timeOffset = 0;
      entry.networkType = cellNetworkType;
      entry.source = 1;
      this.cellEntries.add(entry);
      this.signalSamples = new ArrayList(120);
      this.sampleIndex = 0;
      this.wrapped = false;
      // The field is still null at this point, so the TelephonyManager always comes from
      // CoreMediator.
      if(this.telephony == null) {
         this.telephony = CoreMediator.getTelephonyManager();
      }

   }

   // walks the sample ring buffer backwards and keeps at most 30 samples
   private String buildSignalSummary() {
      ArrayList indices = new ArrayList(30);
      Long lastTimestamp = new Long(0L);
      int savedIndex = this.sampleIndex;

      // The 10 newest samples are always kept. An older sample is kept only if it is at least 5 s
      // older than the last one kept. With samples 1 s apart, this keeps the newest 10 and then
      // every 5th.
      for(int step = 0; step < 120; ++step) {
         if(this.sampleIndex <= 0) {
            if(!this.wrapped) {
               break;
            }

            this.sampleIndex = 120;
         }

         --this.sampleIndex;
         if(step < 10) {
            indices.add(Integer.valueOf(this.sampleIndex));
            lastTimestamp = new Long(((SignalSample)this.signalSamples.get(this.sampleIndex)).getTimestamp());
         } else {
            long timestamp = ((SignalSample)this.signalSamples.get(this.sampleIndex)).getTimestamp();
            if(lastTimestamp.longValue() - timestamp >= 5000L) {
               indices.add(Integer.valueOf(this.sampleIndex));
               lastTimestamp = new Long(((SignalSample)this.signalSamples.get(this.sampleIndex)).getTimestamp());
            }
         }

         if(indices.size() == 30) {
            break;
         }
      }

      this.sampleIndex = savedIndex;
      StringBuilder builder = new StringBuilder();
      builder.append("v{1}");

      // The indices were collected newest first, so walking them in reverse writes the oldest
      // sample first.
      for(int remaining = indices.size(); remaining > 0; --remaining) {
         SignalSample sample = (SignalSample)this.signalSamples.get(((Integer)indices.get(remaining - 1)).intValue());
         CharSequence signalText = NetworkUtils.getSignalStrengthText(sample.getSignalStrength(), sample.getNetworkType());
         signalText.length();
         builder.append("i{" + CodecUtils.toHex(sample.getTimestamp()) + "}");
         builder.append(signalText);
      }

      return builder.toString();
   }

   public final void recordSignal(long timestamp, SignalStrength strength) {
      // A sample less than 1 s after the previous one is dropped, also across the wrap to index 0.
      if(this.signalSamples != null && ((this.sampleIndex <= 0 && !this.wrapped) || timestamp - ((SignalSample)this.signalSamples.get((this.sampleIndex + 119) % 120)).getTimestamp() >= 1000L)) {
         SignalSample sample = new SignalSample(this, timestamp, strength, this.telephony.getNetworkType());
         if(this.sampleIndex < this.signalSamples.size()) {
            this.signalSamples.set(this.sampleIndex, sample);
         } else {
            this.signalSamples.add(this.sampleIndex, sample);
         }
         ++this.sampleIndex;
         // After 120 samples the index wraps to 0. The wrapped flag lets buildSignalSummary
         // continue its backward walk past index 0.
         if(this.sampleIndex == 120) {
            this.sampleIndex = 0;
            this.wrapped = true;
         }
      }

   }

   /**
    * Writes one T{...} block. dr appears only when there are drops, MR only when bit 4096 of
    * networkType is set, and s and e only for logs longer than one character.
    */
   public final void appendLog(StringBuilder builder, int registrationState) {
      builder.append("T{");
      builder.append("dt{" + CodecUtils.formatTimestamp(this.startTime) + "}");
      builder.append("ty{" + this.networkType + "}");
      builder.append("du{" + this.durationSeconds + "}");
      builder.append("ra{" + registrationState + "}");
      builder.append("ss{" + this.signalStrength + "}");
      if(this.dropCount > 0) {
         builder.append("dr{" + this.dropCount + "}");
      }

      builder.append(this.prefixLog);
      builder.append(this.suffixLog);
      builder.append("SIt{" + this.buildSignalSummary() + "}");
      Iterator entries = this.cellEntries.iterator();

      while(entries.hasNext()) {
         CellEntry entry = (CellEntry)entries.next();
         entry.appendTo(builder);
      }

      builder.append("AL{" + this.alertTime + "}");
      builder.append(new StringBuilder("ALF{").append(this.alertFlag ? "1" : "0").append("}").toString());
      // CT is an absolute difference; DCT keeps its sign.
      builder.append("CT{" + Math.abs(this.lastTime - this.startTime) + "}");
      builder.append(new StringBuilder("CTF{").append(this.timeoutFlag ? "1" : "0").append("}").toString());
      builder.append("DCT{" + (this.disconnectTime - this.startTime) + "}");
      if(this.dropCause != null) {
         builder.append("DC{" + this.dropCause + "}");
      }

      builder.append(new StringBuilder("DCF{").append(this.dropCauseFlag ? "1" : "0").append("}").toString());
      if(this.failCause != null) {
         builder.append("FC{" + this.failCause + "}");
      }

      builder.append(new StringBuilder("FCF{").append(this.failCauseFlag ? "1" : "0").append("}").toString());
      if((this.networkType & 4096) == 4096) {
         builder.append("MR{" + this.mrCount + "#" + this.mrStatus + "}");
      }

      if(this.startLog != null && this.startLog.length() > 1) {
         builder.append("s");
         builder.append(this.startLog);
      }

      if(this.endLog != null && this.endLog.length() > 1) {
         builder.append("e");
         builder.append(this.endLog);
      }

      builder.append("ws{" + this.wifiState + "}");
      if(this.extraLog != null) {
         builder.append(this.extraLog);
      }

      if(this.cellLog != null && this.cellLog.getTimestampStart() > 0L) {
         builder.append("cl{");
         builder.append(CodecUtils.formatTimestamp(this.cellLog.getTimestampStart()));
         builder.append("#");
         builder.append(this.cellLog.getHashNumber());
         builder.append("#");
         builder.append(this.cellLog.getType());
         builder.append("#");
         builder.append(this.cellLog.getDuration());
         builder.append("}");
         if(this.cellLog.getLogType() != null) {
            builder.append("cl_logtype{" + this.cellLog.getLogType() + "}");
         }
      }

      if(this.debugDump != null) {
         builder.append("sDebugRLdump{" + this.debugDump + "}");
      }

      builder.append("}");
   }

   /**
    * The low two bits of networkType give the direction: 1 is outgoing and 2 is incoming.
    */
   public final boolean isOutgoing() {
      return (this.networkType & 3) == 1;
   }

   public final boolean isIncoming() {
      return (this.networkType & 3) == 2;
   }

   public final boolean isDropped() {
      // Mask 3840 (0xF00) selects the call end state. For example, 513 (0x201) is outgoing and
      // dropped.
      int callState = this.networkType & 3840;
      return callState == 512 || callState == 768 || callState == 1024;
   }

   public final long getStartTime() {
      return this.startTime;
   }

   public final CallLogEntry getCellLog() {
      return this.cellLog;
   }

   @Override
   public final Iterator iterator() {
      return this.cellEntries.iterator();
   }
}
