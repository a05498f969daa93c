/*
 * On click, sets the CoreMediator opt-in to false, calls finishConfiguration on the configure
 * screen, then dismisses MonitorWidgetConfigure's static dialog.
 */
package com.tm.widget;

import android.view.View;

import com.zalrerix.monitoring.CoreMediator;

final class CancelClickListener implements View.OnClickListener {
	
		final MonitorWidgetConfigure configure;
		
		CancelClickListener(MonitorWidgetConfigure configure) {
			this.configure = configure;
		}
		
		@Override
		public final void onClick(View v) {
			CoreMediator.getInstance().setOptIn(false);
			configure.finishConfiguration();
			MonitorWidgetConfigure.dialog.dismiss();
		}
	}
