/*
 * Button handler on the history map that shares the shown points. It keeps the same constructor
 * state as the centre and redraw buttons: a points list, an overlay and a track marker held from
 * creation. Each click therefore passes those same objects on.
 */
package com.dalvetix;

import android.view.View;

import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;

import java.util.List;

final class MapShareListener implements View.OnClickListener
{
    final IncidentMapOverlay overlay;
    final List points;
    final MapMarker track;
    final HistoryMapActivity mapActivity;
    
    MapShareListener(final HistoryMapActivity mapActivity, final IncidentMapOverlay overlay, final List points, final MapMarker track) {
        super();
        this.mapActivity = mapActivity;
        this.overlay = overlay;
        this.points = points;
        this.track = track;
    }
    
    /**
     * Closes the overlay menu before passing the points, overlay and track captured at
     * construction to HistoryMapActivity.sharePoints.
     */
    @Override
    public final void onClick(final View view) {
        this.overlay.closeMenu();
        this.mapActivity.sharePoints(this.points, this.overlay, this.track);
    }
}
