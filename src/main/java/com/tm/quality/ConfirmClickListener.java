package com.tm.quality;

import android.view.View;

import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.Incident;

final class ConfirmClickListener implements View.OnClickListener {
	ConfirmClickListener(QualityUserFeedback feedback, Incident incident) {
		roUserFeedback = feedback;
		receivedIncident = incident;
	}

	@Override
	public final void onClick(View view) {
		// The current dialog is cancelled first. The details of the incident given at construction
		// are then shown.
		DialogHelper.cancelDialog();
		QualityUserFeedback.showIncidentDetails(roUserFeedback, receivedIncident);
	}

	final QualityUserFeedback roUserFeedback;
	final Incident receivedIncident;
}
