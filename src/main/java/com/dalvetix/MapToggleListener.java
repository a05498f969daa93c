/*
 * Button that starts or stops the incident overlay, using the button's own selected state as the
 * on/off flag.
 */
package com.dalvetix;

import android.view.View;

import com.tm.map.IncidentMapOverlay;

final class MapToggleListener implements View.OnClickListener
{
    final IncidentMapOverlay overlay;
    final HistoryMapActivity mapActivity;
    
    MapToggleListener(final HistoryMapActivity mapActivity, final IncidentMapOverlay overlay) {
        super();
        this.mapActivity = mapActivity;
        this.overlay = overlay;
    }
    
    @Override
    public final void onClick(final View view) {
        this.overlay.closeMenu();
        // An unselected button means the overlay is off, so it is started and the button marked;
        // the next tap stops it and clears the mark.
        if (!view.isSelected()) {
            this.overlay.start();
            view.setSelected(true);
        }
        else {
            this.overlay.stop();
            view.setSelected(false);
        }
    }
}
