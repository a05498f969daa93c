/*
 * Listens to the refresh-interval spinner. A position different from the last one seen applies the
 * new interval and sends message 600 to NetStatsActivity's handler. A repeat of the same position,
 * including the first callback at the starting position, does nothing.
 */
package com.tm.netstats;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerPositionListener
  implements AdapterView.OnItemSelectedListener
{
  final NetStatsActivity activity;
  final int initialPosition;
  /**
   * Starts at the constructor's position, so the spinner's initial callback is ignored.
   */
  private int lastPosition;

  SpinnerPositionListener(NetStatsActivity activity, int position)
  {
    this.activity = activity;
    this.initialPosition = position;
    this.lastPosition = position;
  }

  public final void onItemSelected(AdapterView p1, View p2, int position, long p4)
  {
    if (position != lastPosition) {
      lastPosition = position;
      NetStatsActivity.applyRefreshInterval(position);
      // a new interval restarts the refresh cycle, which the "off" setting had ended
      if (NetStatsActivity.hndlr != null)
        NetStatsActivity.hndlr.sendEmptyMessage(600);
    }
  }

  public final void onNothingSelected(AdapterView p1)
  {
  }
}
