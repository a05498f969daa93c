/*
 * Toggles the incident overlay on click, using the button's selected state as the on/off flag.
 */
package com.tm.quality;

import android.view.View;

import com.tm.map.IncidentMapOverlay;

final class ToggleSelectionClickListener implements View.OnClickListener {
	ToggleSelectionClickListener(QualityUserFeedback feedback, IncidentMapOverlay overlay) {
		roUserFeedback = feedback;
		incidenOverlay = overlay;
	}

	@Override
	public final void onClick(View button) {
		// The menu closes in both branches, and an unselected button starts the overlay and
		// becomes selected.
		incidenOverlay.closeMenu();

		if (!button.isSelected()) {
			incidenOverlay.start();
			button.setSelected(true);
		} else {
			incidenOverlay.stop();
			button.setSelected(false);
		}
	}

	final QualityUserFeedback roUserFeedback;
	final IncidentMapOverlay incidenOverlay;
}
