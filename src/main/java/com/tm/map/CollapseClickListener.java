/*
 * Click handler for the expanded popup container; it switches the overlay back to its summary
 * view.
 */
package com.tm.map;

import android.view.View;

final class CollapseClickListener implements View.OnClickListener {
	
	final MonitoringItemOverlay feedback;

	CollapseClickListener(MonitoringItemOverlay feedback) {
		
		this.feedback = feedback;
		}

	@Override
	public void onClick(View clicked) {
		
		this.feedback.collapse();
		}
	}
