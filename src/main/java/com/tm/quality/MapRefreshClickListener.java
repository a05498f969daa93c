package com.tm.quality;

import android.view.View;

import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;

import java.util.List;

/**
 * On click, closes the overlay menu and then calls showVoiceBadQualityIncidents with the stored list,
 * overlay and marker.
 */
final class MapRefreshClickListener implements View.OnClickListener {
	MapRefreshClickListener(QualityUserFeedback feedback, IncidentMapOverlay overlay, List items, MapMarker marker) {
		roUserFeedback = feedback;
		incidenOverlay = overlay;
		// Kept by reference, not copied.
		mapItems = items;
		mapMarker = marker;
	}

	@Override
	public final void onClick(View view) {
		incidenOverlay.closeMenu();
		QualityUserFeedback.showVoiceBadQualityIncidents(mapItems, incidenOverlay, mapMarker);
	}

	final QualityUserFeedback roUserFeedback;
	final IncidentMapOverlay incidenOverlay;
	final List mapItems;
	final MapMarker mapMarker;
}
