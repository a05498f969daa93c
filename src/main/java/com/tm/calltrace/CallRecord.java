package com.tm.calltrace;

import com.tm.database.CodecUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Start and end data for one session phase. The constructor copies the start values into the end
 * fields, so a session never given end values reports end equal to start. endWifiState is the
 * exception: it stays null, so We{} is left out until it is set. Both timestamps are -1 until they
 * are set.
 */
public class CallRecord {
   protected long endRealtime;
   protected long endTimestamp;
   protected long endTrafficBytes;
   protected String endDetail;
   protected StringBuilder endWifiState;
   protected int endSignalStrength;
   protected long startRealtime;
   protected long startTimestamp;
   protected long startTrafficBytes;
   protected String startDetail;
   protected int startSignalStrength;
   protected StringBuilder startWifiState;
   protected int wifiStatus;
   protected List cellChangeTimes;
   protected boolean finished;
   protected ArrayList cellSnapshots = new ArrayList();

   public CallRecord(long startRealtime, long startTrafficBytes, SignalSnapshot snapshot, int signalStrength, String detail, StringBuilder wifiState, int wifiStatus) {
      if(snapshot != null) {
         this.cellSnapshots.add(snapshot);
      }

      this.startTimestamp = -1L;
      this.endTimestamp = -1L;
      this.startRealtime = startRealtime;
      this.endRealtime = startRealtime;
      this.startTrafficBytes = startTrafficBytes;
      this.endTrafficBytes = startTrafficBytes;
      this.startDetail = detail;
      this.endDetail = detail;
      this.startSignalStrength = signalStrength;
      this.endSignalStrength = signalStrength;
      this.startWifiState = wifiState;
      this.endWifiState = null;
      this.wifiStatus = wifiStatus;
      this.cellChangeTimes = new ArrayList();
      this.finished = false;
   }

   public final void markFinished() {
      this.finished = true;
   }

   public final void addCellChangeTime(Long time) {
      this.cellChangeTimes.add(new Long(time.longValue()));
   }

   public final void setEndDetail(String detail) {
      this.endDetail = detail;
   }

   public final void setEndWifiState(StringBuilder wifiState) {
      this.endWifiState = wifiState;
   }

   /**
    * part must be "start" or "end"; any other value appends nothing. Only the start part carries
    * the Wi-Fi status, snapshots, change times and the finished flag.
    */
   protected final void appendLog(StringBuilder builder, String part) {
      if(part.equals("start")) {
         builder.append("Ts{" + CodecUtils.formatTimestamp(this.startTimestamp) + "}");
         builder.append("RBs{" + this.startRealtime + "}");
         builder.append("TBs{" + this.startTrafficBytes + "}");
         if(this.startDetail != null) {
            builder.append(this.startDetail);
         }

         builder.append("STs{" + this.startSignalStrength + "}");
         if(this.startWifiState != null) {
            builder.append("Ws{" + this.startWifiState + "}");
         }

         builder.append("WS{" + this.wifiStatus + "}");
         Iterator snapshots = this.cellSnapshots.iterator();

         while(snapshots.hasNext()) {
            SignalSnapshot snapshot = (SignalSnapshot)snapshots.next();
            snapshot.appendTo(builder);
         }

         if(this.cellChangeTimes.size() > 0) {
            builder.append("CCT{");
            Iterator times = this.cellChangeTimes.iterator();

            while(times.hasNext()) {
               // Each time is followed by "|", so two times give CCT{a|b|}.
               builder.append(CodecUtils.formatTimestamp(((Long)times.next()).longValue()) + "|");
            }

            builder.append("}");
         }

         builder.append(new StringBuilder("MRAB{").append(this.finished ? "1" : "0").append("}").toString());
      } else if(part.equals("end")) {
         builder.append("Te{" + CodecUtils.formatTimestamp(this.endTimestamp) + "}");
         builder.append("RBe{" + this.endRealtime + "}");
         builder.append("TBe{" + this.endTrafficBytes + "}");
         if(this.endDetail != null) {
            builder.append(this.endDetail);
         }

         builder.append("STe{" + this.endSignalStrength + "}");
         if(this.endWifiState != null) {
            builder.append("We{" + this.endWifiState + "}");
         }
      }

   }

   public final void addCellSnapshot(SignalSnapshot snapshot) {
      this.cellSnapshots.add(snapshot);
   }

   public final void setEndSignalStrength(int signalStrength) {
      this.endSignalStrength = signalStrength;
   }

   public final void setStartTime(long time) {
      this.startTimestamp = time;
   }

   public final long getStartTime() {
      return this.startTimestamp;
   }

   public final void setEndTime(long time) {
      this.endTimestamp = time;
   }

   public final long getEndTime() {
      return this.endTimestamp;
   }

   public final void setEndRealtime(long value) {
      this.endRealtime = value;
   }

   /**
    * For example, start 1,000 and end 3,600 give 2.6 s, which rounds to 3. The result is
    * meaningful only once both times are set.
    */
   public final int getDurationSeconds() {
      return Math.round((float)(this.endTimestamp - this.startTimestamp) / 1000.0F);
   }

   public final void setEndTrafficBytes(long bytes) {
      this.endTrafficBytes = bytes;
   }

   public final long getStartRealtime() {
      return this.startRealtime;
   }

   public final long getStartTrafficBytes() {
      return this.startTrafficBytes;
   }

   public final String getStartDetail() {
      return this.startDetail;
   }

   public final int getStartSignalStrength() {
      return this.startSignalStrength;
   }

   public final StringBuilder getStartWifiState() {
      return this.startWifiState;
   }
}
