/*
 * Toggles the map overlay from its menu entry. The menu is closed first, then the view's selected
 * state decides whether the overlay is started or stopped. The view is flipped to match, so the
 * next click does the opposite.
 */
package com.tm.netstats;

import android.view.View;

import com.tm.map.IncidentMapOverlay;

final class MapToggleClickListener
  implements View.OnClickListener
{
  final NetStatsMapActivity mapActivity;
  final IncidentMapOverlay overlay;
  
  MapToggleClickListener(NetStatsMapActivity activity, IncidentMapOverlay overlay)
  {
    this.mapActivity = activity;
    this.overlay = overlay;
  }

  public final void onClick(View view)
  {
    IncidentMapOverlay ctrl = this.overlay;
    ctrl.closeMenu();
    if (!view.isSelected()){
      ctrl.start();
      view.setSelected(true);
    }else{
      ctrl.stop();
      view.setSelected(false);
    }
  }
}
