package com.tm.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tm.database.CodecUtils;
import com.tm.database.HttpRequests;
import com.tm.database.ReportConfig;
import com.zalrerix.monitoring.CoreMediator;

/**
 * The service of heartbeat mode: at each start it sends one short "hb" report, whose answer can
 * carry the server's commands, and it wakes itself again three hours later.
 */
public class HBService extends Service {

	static final long INTERVAL = 3 * 3600 * 1000L;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ReportConfig report = ReportConfig.newDefault();
		report.payload = "hb{" + CodecUtils.formatTimestamp(System.currentTimeMillis()) + "|"
				+ CoreMediator.getVersionCode() + "}";
		HttpRequests.sendReport(report);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, HBService.class),
				PendingIntent.FLAG_IMMUTABLE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, next);
		return START_STICKY;
	}
}
