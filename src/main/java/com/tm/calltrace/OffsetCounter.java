package com.tm.calltrace;

/**
 * The total is the offset plus a base, which is 0 until resetBaseOffset sets it to 10.
 */
public final class OffsetCounter {
   private int offset = 0;
   private int baseOffset = 0;

   public final void resetBaseOffset() {
      this.baseOffset = 10;
   }

   public final void setOffset(int offset) {
      this.offset = offset;
   }

   public final Integer getTotal() {
      return Integer.valueOf(this.offset + this.baseOffset);
   }
}
