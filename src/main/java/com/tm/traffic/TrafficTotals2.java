/*
 * Four long counters, rx and tx for each of two link kinds, which can be increased one pair at a
 * time or merged from another instance. toString prints them as formatted byte counts.
 */
package com.tm.traffic;

import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;

/**
 * Day and month totals of a TrafficHistory: the mobile bytes (stored as rxbytesmobile/txbytesmobile)
 * and the others.
 */
public final class TrafficTotals2 implements Cloneable {
  protected long mobileRx = 0L;
  protected long mobileTx = 0L;
  protected long wifiRx = 0L;
  protected long wifiTx = 0L;

  public TrafficTotals2() {
  }

  public TrafficTotals2(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
    this.mobileRx = mobileRx;
    this.mobileTx = mobileTx;
    this.wifiRx = wifiRx;
    this.wifiTx = wifiTx;
  }


  /**
   * isMobile chooses which pair of counters receives the increments.
   */
  protected final void addTraffic(long inc_Rx, long inc_Tx, boolean isMobile) {
    if (isMobile) {
      this.mobileRx += inc_Rx;
      this.mobileTx += inc_Tx;
    } else {
      this.wifiRx += inc_Rx;
      this.wifiTx += inc_Tx;
    }
  }

  /**
   * A null argument adds nothing.
   */
  protected final void addTotals(TrafficTotals2 inc) {
    if (inc != null) {
      this.mobileRx += inc.mobileRx;
      this.mobileTx += inc.mobileTx;
      this.wifiRx += inc.wifiRx;
      this.wifiTx += inc.wifiTx;
    }
  }

  /**
   * True if any counter is non-zero, negative values included.
   */
  protected final boolean hasTraffic() {
    return (this.mobileRx != 0L) || (this.mobileTx != 0L) || (this.wifiRx != 0L) || (this.wifiTx != 0L);
  }

  /**
   * Object.clone copies the four primitive counters, so the copy is independent of the original.
   * The class implements Cloneable, so the catch branch, which would return null, is not expected
   * to run.
   */
  @Override
  public final Object clone() {
    Object res = null;
    try {
      res = super.clone();
    } catch (CloneNotSupportedException e) {
      String name = getClass().getSimpleName();
      new StringBuilder().append(name).append(".clone() failed: ").append(e.getMessage());
    }
    return res;
  }

  @Override
  public final String toString() {
    // The wifi* pair first, then the mobile* pair, each as rx/tx.
    String res = CodecUtils.formatBytes(this.wifiRx, FormatStyle.PLAIN) + "/" +
      CodecUtils.formatBytes(this.wifiTx, FormatStyle.PLAIN) + "  " +
      CodecUtils.formatBytes(this.mobileRx, FormatStyle.PLAIN) + "/" +
      CodecUtils.formatBytes(this.mobileTx, FormatStyle.PLAIN);
    return res;
  }
}
