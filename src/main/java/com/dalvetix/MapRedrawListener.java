/*
 * Button handler on the history map that closes the overlay menu and asks HistoryMapActivity to
 * redraw the points. It uses the list, overlay and marker captured at construction.
 */
package com.dalvetix;

import android.view.View;

import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;

import java.util.List;

final class MapRedrawListener implements View.OnClickListener
{
    final IncidentMapOverlay overlay;
    final List points;
    final MapMarker track;
    final HistoryMapActivity mapActivity;
    
    MapRedrawListener(final HistoryMapActivity mapActivity, final IncidentMapOverlay overlay, final List points, final MapMarker track) {
        super();
        this.mapActivity = mapActivity;
        this.overlay = overlay;
        this.points = points;
        this.track = track;
    }
    
    @Override
    public final void onClick(final View view) {
        this.overlay.closeMenu();
        this.mapActivity.redrawPoints(this.points, this.overlay, this.track);
    }
}
