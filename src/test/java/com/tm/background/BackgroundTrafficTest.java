package com.tm.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tm.Harness;
import com.tm.ShadowUidTraffic;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The engine's cycle samples the traffic counters each second; a download made by one uid
 * becomes a "BGT" session naming it, with the radio's network type and the screen state. Its peak
 * rate reaches the listeners (the speed notification), and three minutes after the last peak they
 * hear that the peaks are over. The
 * mobile bytes of each hour go into the "BGCT" per-cell report of the engine's trace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class, instrumentedPackages = { "com.tm.", "com.zalrerix." })
public class BackgroundTrafficTest {

	@Test
	public void samplesSessionsPeaksAndHourlyReport() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowUidTraffic.bytes.put(1013, new long[] { 0, 1000 });
		NetworkMonitor engine = Harness.startMonitoring();
		List<Object> peaks = new ArrayList<Object>();
		// as the speed notification listens
		CoreMediator.addProcessListener(new ProcessListener() {
			public void onAdded(Integer[] downlink) {
				peaks.addAll(Arrays.asList(downlink));
			}

			public void onRemoved(Integer[] uplink) {
				peaks.add("up " + Arrays.asList(uplink));
			}

			public void onUpdate() {
				peaks.add("over");
			}
		});
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkOperator("23201");
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr()));
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4711, 815);
		engine.onCellLocationChanged(cell);

		// the screen comes on (a cycle starts its 30 samples) during a download of 250 kB a second
		// for 26 s, 200 kB of them for the media server
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		for (int second = 1; second <= 34; second++) {
			int download = Math.min(second, 26);
			ShadowTrafficStats.setTotalRxBytes(250000 * download);
			ShadowTrafficStats.setMobileRxBytes(250000 * download);
			ShadowUidTraffic.bytes.put(1013, new long[] { 200000L * download, 1000 });
			Harness.idle(1000);
		}
		StringBuilder trace = new StringBuilder();
		engine.appendTrace(trace);
		String text = trace.toString();
		// e{start|ms|rx kB|tx kB|rx kbit/s|tx kbit/s|cell|operator|roaming|network type|mobile data|app|
		// importance|app rx kB|app tx kB|app kbit/s rx|tx|top rates}..dis{screen on}state{penalty}
		assertTrue(text, text.matches("(?s).*BGT\\{version\\{11\\}e\\{[^|]+\\|\\d+\\|\\d+\\|0\\|\\d+\\|0\\|4711#815\\|[^|]*\\|0\\|13\\|1"
				+ "\\|system\\.android\\.media\\|-1\\|\\d+\\|0\\|\\d+\\|0\\|2000\\|2000\\|2000\\|2000\\}[^}]*\\}aud\\{0\\}dis\\{1\\}state\\{2\\}.*"));
		assertTrue(text, text.matches("(?s).*BGCT\\{v\\{3\\}e\\{dt\\{[^}]+\\}e\\{h\\{\\d+\\}t\\{\\d+#0\\}c\\{[^}]*4711.*"));
		assertEquals("[2000]", peaks.toString());

		// three minutes after the last peak the listeners hear that the peaks are over
		Harness.idle(150000);
		assertEquals("[2000]", peaks.toString());
		Harness.idle(30000);
		assertEquals("[2000, over]", peaks.toString());
	}
}
