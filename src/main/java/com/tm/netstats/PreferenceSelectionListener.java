/*
 * Saves the spinner choice as the connection filter selection. When the choice changed, it sends
 * message 600 to NetStatsActivity's static handler to trigger a refresh there.
 */
package com.tm.netstats;

import android.view.View;
import android.widget.AdapterView;

import com.tm.prefs.local.TmPreferences;

final class PreferenceSelectionListener
  implements AdapterView.OnItemSelectedListener
{
  final NetStatsActivity activity;

  PreferenceSelectionListener(NetStatsActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemSelected(AdapterView p1, View p2, int position, long p4)
  {
    // A spinner reports its current position once it is first laid out, and this equality check
    // turns that initial call into a no-op.
    if (position == TmPreferences.getNetStatsSelection())
      return;
   
    TmPreferences.setNetStatsSelection(position);
    if (NetStatsActivity.hndlr != null)
      NetStatsActivity.hndlr.sendEmptyMessage(600);
  }

  public final void onNothingSelected(AdapterView p1)
  {
  }
}
