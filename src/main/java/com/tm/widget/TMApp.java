/*
 * At application start, creates an OptInOutController and writes the app code, the version string
 * and the widget class arrays for traffic, call and sms into the shared ConfigStore. It also turns
 * on every SpeedTestConfig flag shown. All configuration is written before the controller is
 * started and before the listeners are registered. Those listeners are a NotificationDispatcher as
 * data listener, the SpeedNotification as process listener and a SettingsCallback as task
 * listener.
 */
package com.tm.widget;

import android.app.Application;

import com.tm.corelib.OptInOutController;
import com.tm.database.SettingsCallback;
import com.tm.main.StatusNotifier;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.NotificationDispatcher;
import com.tm.notification.SpeedNotification;
import com.tm.records.FeatureFlags;
import com.dalvetix.SpeedTestConfig;

public class TMApp extends Application {

	@Override
	public void onCreate() {
		try {
			final OptInOutController optInOutController = new OptInOutController(getApplicationContext(), "core.default", StatusNotifier.getInstance());
			final ConfigStore config = CoreMediator.getConfig();
			config.setValue("core.app.vcode", Integer.valueOf(418));
			config.setValue("core.app.ver", "6.4");
			// Each widget key maps to an array holding the shared MonitorWidget class plus one
			// small widget class.
			config.setValue("core.widget.traffic", new Class[] { MonitorWidget.class, MonitorWidget_small_data.class });
			config.setValue("core.widget.call", new Class[] { MonitorWidget.class, MonitorWidget_small_voice.class });
			config.setValue("core.widget.sms", new Class[] { MonitorWidget.class, MonitorWidget_small_sms.class });
			SpeedTestConfig stc = config.getSpeedTestConfig();
			stc.setDownloadFlag(true);
			stc.setUploadFlag(true);
			stc.setPingFlag(true);
			stc.setWebFlag(true);
			stc.setVideoFlag(true);
			stc.setFeedbackFlag(true);
			stc.setStoreToDbFlag(true);
			if (CoreMediator.getDeviceInfo() != null) {
				FeatureFlags.enableWifiSsidStore();
			}

			optInOutController.start();
			CoreMediator.getInstance().addDataListener(new NotificationDispatcher(getApplicationContext()));
			final SpeedNotification sn = SpeedNotification.getInstance(this);
			sn.showSpeed(null, 0);
			sn.showSpeed(null, 1);
			CoreMediator.addProcessListener(sn);
			CoreMediator.addTaskListener(new SettingsCallback());
		} catch (Exception e) {
			TMApp.class.getName();
		}
	}

}
