/*
 * Turning the trace toggle on resets the TrafficTrace buffers and then enables tracing. Turning it
 * off disables tracing and sends the collected trace as a report.
 */
package com.tm.debug;

import android.widget.CompoundButton;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
	final DebugActivity activity;

	ToggleListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (!isChecked) {
			TrafficTrace.stop();
			this.activity.getApplicationContext();
			TrafficTrace.sendTrace();
		} else {
			TrafficTrace.initTrace();
			TrafficTrace.start();
		}
	}
}
