package com.tm.calltrace;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class PeriodLog {
   int signalStrength;
   long timestamp;
   long primaryBytes = 0L;
   long secondaryBytes = 0L;
   private ArrayList entries = new ArrayList(2);

   public final void addEntry(CellInfo cell, String mccMnc, boolean flagged, String signal, int timeOffset, int networkType) {
      CellEntry entry = new CellEntry();
      entry.cell.copyFrom(cell);
      entry.mccMnc = mccMnc;
      entry.flagged = flagged;
      entry.signal = signal;
      entry.timeOffset = timeOffset;
      entry.networkType = networkType;
      entry.source = 2;
      this.entries.add(entry);
   }

   /**
    * Appending empties the entry list, so each entry is written once and a second call writes only
    * the header. BP is left out unless at least one byte count is above zero.
    */
   public final void appendTo(StringBuilder builder) {
      builder.append("Tp{");
      builder.append("dt{" + CodecUtils.formatTimestamp(this.timestamp) + "}");
      builder.append("ssp{" + this.signalStrength + "}");
      if(this.primaryBytes > 0L || this.secondaryBytes > 0L) {
         builder.append("BP{" + this.primaryBytes + "#" + this.secondaryBytes + "}");
      }

      Iterator iterator = this.entries.iterator();

      while(iterator.hasNext()) {
         CellEntry entry = (CellEntry)iterator.next();
         entry.appendTo(builder);
      }

      this.entries.clear();
      builder.append("}");
   }
}
