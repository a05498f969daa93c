/*
 * Click handler for the summary popup; it switches the owning overlay to its expanded view.
 */
package com.tm.map;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
	
	final MonitoringItemOverlay feedback;

	ExpandClickListener(MonitoringItemOverlay feedback) {
		
		this.feedback = feedback;
		}

	@Override
	public void onClick(View clicked) {
		
		this.feedback.expand();
		}
	}
