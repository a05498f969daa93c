package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tm.Harness;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Each traffic update evaluates the data limits (TrafficLimitHelper through the engine's
 * applyCellLimits); the user gets the prior warning and later the exceeded limit, told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLimitTest {

	@Test
	public void dayLimitWarnsThenReports() {
		PrefsEditor editor = new PrefsEditor();
		editor.putBoolean("PREF_TRAFFICLIMIT_DAY_ENABLED", true);
		editor.putLong("PREF_TRAFFICLIMIT_DAY", 1000000L);
		editor.commit();
		Harness.startMonitoring();
		Context context = CoreMediator.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mobileTraffic(0);
		mobileTraffic(900000);
		assertEquals(context.getString(StringIds.radioopt_traffic_ticker_limit_near), title(manager));
		mobileTraffic(1100000);
		assertEquals(context.getString(StringIds.radioopt_traffic_ticker_title), title(manager));
	}

	/** The mobile counters move on and the app list is refreshed, which updates the traffic. */
	private static void mobileTraffic(int bytes) {
		ShadowTrafficStats.setMobileRxBytes(1000 + bytes);
		ShadowTrafficStats.setTotalRxBytes(1000 + bytes);
		ShadowTrafficStats.setMobileTxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		CoreMediator.getInstance().clearCellData();
	}

	private static String title(NotificationManager manager) {
		return shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
