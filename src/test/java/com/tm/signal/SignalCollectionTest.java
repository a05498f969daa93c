package com.tm.signal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.Harness;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * On UMTS mobile data: a minute at -85 dBm and a minute at -105 dBm go into the cell's histogram
 * and, once, into the stored samples the quality score is made of; a reading after two silent
 * hours is not credited to the histogram. On LTE the reading's RSRP is the level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class SignalCollectionTest {

	private static void signal(ShadowTelephonyManager phone, int dbm) {
		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr()));
	}

	private static void lte(ShadowTelephonyManager phone, int rsrp) {
		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-55, rsrp, -10, 10, 10, 0),
				new CellSignalStrengthNr()));
	}

	@Test
	public void readingsMakeHistogramsAndScore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		NetworkInfo umts = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(umts, "mSubtypeName", "UMTS");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(umts);
		NetworkMonitor engine = Harness.startMonitoring();

		signal(phone, -85);
		Harness.idle(60000);
		signal(phone, -105);
		Harness.idle(60000);
		signal(phone, -85);
		Harness.idle(2 * 3600000);
		Harness.awaitSave();
		signal(phone, -85);

		StringBuilder trace = new StringBuilder();
		engine.appendTrace(trace);
		String histo = trace.substring(trace.indexOf("SIGNALHISTO{version{1.1}CellsMobile{Size{1}"));
		assertTrue(histo, histo.contains("{-85|60}") && histo.contains("{-105|60}"));
		assertFalse(histo, histo.contains("|7200}"));

		Cursor rows = CoreMediator.getMonitor().query("SignalStrength", new String[] { "sum(count)" }, "dBm_value = -105",
				null, null);
		rows.moveToFirst();
		assertEquals(60, rows.getInt(0));
		rows.close();
		// 60 s at -105 and 7260 s at -85 dBm on the GSM curve
		assertEquals(87, Math.round(CoreMediator.getInstance().getSignalStrength()));

		// On LTE the level is the reading's RSRP.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		lte(phone, -96);
		Harness.idle(60000);
		lte(phone, -100);
		trace = new StringBuilder();
		engine.appendTrace(trace);
		assertTrue(trace.toString(), trace.indexOf("{-96|60}") > 0);
	}
}
