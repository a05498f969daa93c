/*
 * Positive button of the incident details dialog for open incidents. It sets the status to 1
 * (resolved) before reporting the incident, cancels the dialog and refreshes the my-incidents
 * button.
 */
package com.tm.quality;

import android.view.View;

import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.Incident;

final class ResolveClickListener implements View.OnClickListener {
	final QualityUserFeedback feedback;
	final Incident i;

	ResolveClickListener(QualityUserFeedback feedback, Incident i) {
		this.feedback = feedback;
		this.i = i;
	}

	@Override
	public final void onClick(View v) {
		i.setStatus(1);

		if (feedback.incidentSource != null) {
			feedback.incidentSource.reportResolved(i);
		}

		DialogHelper.getDialog().cancel();

		feedback.updateMyIncidents();
	}
}
