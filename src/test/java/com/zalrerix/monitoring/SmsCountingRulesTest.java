package com.zalrerix.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.Harness;
import com.tm.SmsStore;
import com.tm.database.CodecUtils;
import com.tm.database.StatsDao;
import com.tm.prefs.local.PrefsEditor;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The SMS counting rules: a check that spans midnight books each day's messages to that day; a
 * long message counts once per started 160 characters; failed messages are logged by error code
 * and not counted; the week starts on the set day; messages sent at work and while roaming are
 * booked apart, and those sent while roaming stay out of the home figures.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCountingRulesTest {

	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void messagesAreBookedByDayPlaceAndKind() throws Exception {
		SmsStore.install();
		// SMS limits are TM+'s
		CoreMediator.getConfig().setValue("core.flag.tmplus", true);
		PrefsEditor editor = new PrefsEditor();
		editor.putString("loc.work.bssid", "02:00:00:00:00:02");
		editor.putBoolean("PREF_SMSLIMIT_DAY_ENABLED", true);
		editor.putLong("PREF_SMSLIMIT_DAY", 3L);
		// a week limit of 4 in a week that starts today: yesterday's message is not in it
		editor.putBoolean("PREF_SMSLIMIT_WEEK_ENABLED", true);
		editor.putLong("PREF_SMSLIMIT_WEEK", 4L);
		editor.putInt("PREF_STARTDAY_WEEK_SMS", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		editor.commit();
		Context context = CoreMediator.getContext();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo work = ShadowWifiInfo.newInstance();
		shadowOf(work).setBSSID("02:00:00:00:00:02");
		shadowOf(wifi).setConnectionInfo(work);
		NetworkMonitor engine = Harness.startMonitoring();
		// the last check was yesterday at 23:00
		long today = CodecUtils.startOfDay(System.currentTimeMillis());
		SmsLimitMonitor sms = engine.connectionMonitor;
		sms.lastCheckTime = today - 3600000L;
		for (NetworkSample sample : Arrays.asList(sms.unknownIncoming, sms.unknownOutgoing, sms.homeIncoming,
				sms.homeOutgoing, sms.workIncoming, sms.workOutgoing, sms.otherIncoming, sms.otherOutgoing)) {
			sample.timestamp = sms.lastCheckTime;
		}
		SmsStore.add(2, today - 1800000L, "before midnight", 0);
		char[] text = new char[400];
		Arrays.fill(text, 'x');
		SmsStore.add(2, System.currentTimeMillis() - 1000, new String(text), 0);
		SmsStore.add(5, System.currentTimeMillis() - 1000, "failed", 7);
		Harness.idle(61000);

		StatsDao dao = CoreMediator.getMonitor();
		assertEquals(1, dao.sumCdrStatistics(today - DAY, today, new int[] { 15 }, 0));
		assertEquals(3, dao.sumCdrStatistics(today, today + DAY, new int[] { 15 }, 0));
		assertEquals(1, dao.sumCdrStatistics(today, today + DAY, new int[] { 4 }, 7));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(9));
		assertNull(shadowOf(manager).getNotification(11));

		// roaming, in a cell not learned as home or work
		shadowOf(wifi).setConnectionInfo(null);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(7, 4711);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		ServiceState roaming = new ServiceState();
		roaming.setRoaming(true);
		engine.onServiceStateChanged(roaming);
		Harness.idle(60000);
		for (int i = 0; i < 5; i++) {
			SmsStore.add(2, System.currentTimeMillis(), "out " + i, 0);
		}
		Thread.sleep(10);
		Harness.idle(60000);
		assertEquals(5, dao.sumCdrStatistics(today, today + DAY, new int[] { 16 }, 0));
		assertEquals(3, TrafficStatsUtil.getSmsStats(2, false)[0]);
	}
}
