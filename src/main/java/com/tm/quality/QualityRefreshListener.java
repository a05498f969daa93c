/*
 * Signal change listener that makes QualityActivity redraw its signal icons and then its data
 * icons on each change.
 */
package com.tm.quality;

import com.tm.signal.SignalChangeListener;

final class QualityRefreshListener implements SignalChangeListener {
	final QualityActivity activity;

	QualityRefreshListener(QualityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged() {
		activity.refreshSignalIcons();
		activity.refreshDataIcons();
	}
}
