package com.tm.calltrace;

import android.telephony.SignalStrength;

/**
 * One ring-buffer slot: a signal reading with its time and the network type read when it was
 * stored.
 */
final class SignalSample {
   final SignalHistory2 owner;
   private long timestamp;
   private SignalStrength signalStrength;
   private int networkType;

   public SignalSample(SignalHistory2 owner, long timestamp, SignalStrength signalStrength, int networkType) {
      this.owner = owner;
      this.timestamp = timestamp;
      this.signalStrength = signalStrength;
      this.networkType = networkType;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final SignalStrength getSignalStrength() {
      return this.signalStrength;
   }

   public final int getNetworkType() {
      return this.networkType;
   }
}
