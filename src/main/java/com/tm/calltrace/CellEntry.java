package com.tm.calltrace;

import com.tm.database.CellInfo;

public final class CellEntry {
   CellInfo cell = new CellInfo();
   String mccMnc = null;
   boolean flagged = false;
   String signal = null;
   int timeOffset = 0;
   int networkType = 0;
   int source = 0;

   /**
    * Writes H{mccMnc#flag#offset|cell|signal|networkType|source}; a null signal leaves its slot
    * empty. The source is 1 for the entry a SignalHistory2 creates and 2 for PeriodLog entries.
    */
   public final void appendTo(StringBuilder builder) {
      builder.append("H{");
      builder.append(this.mccMnc);
      if(this.flagged) {
         builder.append("#1#");
      } else {
         builder.append("#0#");
      }

      builder.append(this.timeOffset + "|");
      builder.append(this.cell.toString() + "|");
      if(this.signal != null) {
         builder.append(this.signal);
      }

      builder.append("|" + this.networkType);
      builder.append("|" + this.source);
      builder.append("}");
   }

   @Override
   public final String toString() {
      return "MCC/MNC: " + this.mccMnc + "Cell: " + this.cell.toString() + " Signal: " + this.signal + " Time[sec rel. to start]:" + this.timeOffset + " NetworkType: " + this.networkType;
   }
}
