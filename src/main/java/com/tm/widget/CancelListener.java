/*
 * Handles a cancelled dialog the same way as the cancel button: it clears the CoreMediator opt-in,
 * calls finishConfiguration, then dismisses MonitorWidgetConfigure's static dialog.
 */
package com.tm.widget;

import android.content.DialogInterface;

import com.zalrerix.monitoring.CoreMediator;

final class CancelListener implements DialogInterface.OnCancelListener {
	
		final MonitorWidgetConfigure configure;
		
		CancelListener(MonitorWidgetConfigure configure) {
			this.configure = configure;
		}
		
		@Override
		public final void onCancel(DialogInterface dialog) {
			CoreMediator.getInstance().setOptIn(false);
			configure.finishConfiguration();
			MonitorWidgetConfigure.dialog.dismiss();
		}
	}
