/*
 * On confirm, sets the CoreMediator opt-in to true first. It then calls showSpeed(null, ...) on
 * the shared SpeedNotification with 0 and with 1, and calls OptInOutController.applyState. Finally
 * it finishes configuration and dismisses the static dialog.
 */
package com.tm.widget;

import android.view.View;

import com.tm.corelib.OptInOutController;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.SpeedNotification;

final class ConfirmClickListener implements View.OnClickListener {
	
		final MonitorWidgetConfigure configure;
		
		ConfirmClickListener(MonitorWidgetConfigure configure) {
			this.configure = configure;
		}
		
		@Override
		public final void onClick(View v) {
			CoreMediator.getInstance().setOptIn(true);
			final SpeedNotification sn = SpeedNotification.getShared(configure.getApplicationContext());
			sn.showSpeed(null, 0);
			sn.showSpeed(null, 1);
			OptInOutController.applyState();
			configure.finishConfiguration();
			MonitorWidgetConfigure.dialog.dismiss();
		}
	}
