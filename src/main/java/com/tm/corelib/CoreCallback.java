/*
 * Maps core start and stop notifications onto OptInOutController's static opted-in or opted-out
 * state and its optional StateListener; OptInOutController.start installs it as the mediator's
 * listener.
 */
package com.tm.corelib;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.ChangeListener;
import com.zalrerix.monitoring.CoreMediator;

final class CoreCallback implements ChangeListener {

	final OptInOutController ctrl;
	
	CoreCallback(OptInOutController o) {
		ctrl = o;
	}
	
	@Override
	public final void onStarted() {
		OptInOutController.state = OptInOutController.STATE_OPTED_IN;
		if(ctrl.listener != null) ctrl.listener.onEnabled();
		// applyState sets this to 1 just before starting the service, so only the start that
		// follows reports the timestamps, and only once.
		if(OptInOutController.pendingReport > 0) {
			OptInOutController.pendingReport = 0;
			CoreMediator.getInstance().reportEvent("OptInOut{1|" + 
				CodecUtils.formatTimestamp(OptInOutController.optInTimestamp) + "|" + 
				CodecUtils.formatTimestamp(OptInOutController.optOutTimestamp) + "}");
		}
	}

	@Override
	public final void onStopped() {
		OptInOutController.state = OptInOutController.STATE_OPTED_OUT;
		if(ctrl.listener != null) ctrl.listener.onDisabled();
	}
}
