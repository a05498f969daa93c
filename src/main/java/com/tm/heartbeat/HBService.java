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

	/** Time of the last heartbeat; the service is started more often than it reports. */
	private static long lastReport;

	/** The alarm that starts the service again. */
	static PendingIntent wakeUp(Context context) {
		return PendingIntent.getService(context, 0, new Intent(context, HBService.class), PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long now = System.currentTimeMillis();
		if (now - lastReport >= INTERVAL) {
			lastReport = now;
			ReportConfig report = ReportConfig.newDefault();
			report.payload = "hb{" + CodecUtils.formatTimestamp(now) + "|" + CoreMediator.getVersionCode() + "}";
			HttpRequests.sendReport(report);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, now + INTERVAL, wakeUp(this));
		}
		return START_STICKY;
	}
}
