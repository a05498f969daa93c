package com.tm.netstats;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerPositionListener
  implements AdapterView.OnItemSelectedListener
{
  final NetStatsActivity activity;
  final int initialPosition;

  SpinnerPositionListener(NetStatsActivity activity, int position)
  {
    this.activity = activity;
    this.initialPosition = position;
  }

  public final void onItemSelected(AdapterView p1, View p2, int position, long p4)
  {
    if (position != initialPosition) {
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
