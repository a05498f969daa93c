/*
 * On click, reopens the incident list by passing the feedback screen and its myIncidents list to
 * showMyIncidents.
 */
package com.tm.quality;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
	CommentClickListener(QualityUserFeedback feedback) {
		roUserFeedback = feedback;
	}

	@Override
	public final void onClick(View view) {
		QualityUserFeedback.showMyIncidents(roUserFeedback, roUserFeedback.myIncidents);
	}

	final QualityUserFeedback roUserFeedback;
}
