package com.tm.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetix.SpeedTestHelper;
import com.tm.Harness;
import com.tm.ShadowUidTraffic;
import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;
import com.tm.resources.ResourceIds;
import com.tm.traffic.AppTrafficEntry;
import com.tm.traffic.AppTrafficRanker;
import com.tm.traffic.TrafficRow;
import com.tm.usage.UsageLimitManager;
import com.zalrerix.monitoring.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Five apps use mobile data, then Wi-Fi: the overview shows the period's totals in three charts,
 * the top four with the rest as "other", switches charts by swipe, and opens the app list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class AppsTest {

	/** App k (uid 10060 + k) moves k * 10000 bytes down and k * 1000 up a minute. */
	private static int[] counters = new int[4];

	private static void minute(boolean traffic, boolean mobile) {
		for (int k = 1; traffic && k <= 5; k++) {
			long[] b = ShadowUidTraffic.bytes.get(10060 + k);
			ShadowUidTraffic.bytes.put(10060 + k, new long[] { b[0] + k * 10000, b[1] + k * 1000 });
		}
		if (traffic) {
			counters[0] += 150000;
			counters[1] += 15000;
		}
		if (traffic && mobile) {
			counters[2] += 150000;
			counters[3] += 15000;
		}
		ShadowTrafficStats.setTotalRxBytes(counters[0]);
		ShadowTrafficStats.setTotalTxBytes(counters[1]);
		ShadowTrafficStats.setMobileRxBytes(counters[2]);
		ShadowTrafficStats.setMobileTxBytes(counters[3]);
		Harness.idle(60000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> rows(AppActivity screen) {
		LinearLayout top = (LinearLayout) screen.findViewById(ResourceIds.apps_chart_top_apps);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < top.getChildCount(); i++) {
			rows.add(text(top.getChildAt(i), ResourceIds.top_apps_title) + "="
					+ text(top.getChildAt(i), ResourceIds.top_apps_usage));
		}
		return rows;
	}

	private static String bytes(long n) {
		return CodecUtils.formatBytes(n, FormatStyle.PLAIN);
	}

	@Test
	public void overviewAndAppList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		for (int k = 1; k <= 5; k++) {
			String name = "org.example.app" + k;
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.uid = 10060 + k;
			info.applicationInfo.nonLocalizedLabel = "App " + k;
			shadowOf(app.getPackageManager()).installPackage(info);
			shadowOf(app.getPackageManager()).setNameForUid(10060 + k, name);
			shadowOf(app.getPackageManager()).setPackagesForUid(10060 + k, name);
			RunningAppProcessInfo process = new RunningAppProcessInfo(name, 3000 + k, new String[] { name });
			process.uid = 10060 + k;
			running.add(process);
			ShadowUidTraffic.bytes.put(10060 + k, new long[] { 0, 0 });
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(running);
		minute(false, true);
		Harness.startMonitoring();
		// Three minutes on mobile data, then two on Wi-Fi; the save cycle refreshes the app list.
		for (int i = 0; i < 3; i++) {
			minute(true, true);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		for (int i = 0; i < 14; i++) {
			minute(i < 2, false);
		}

		AppActivity screen = Robolectric.buildActivity(AppActivity.class).setup().get();
		int period = UsageLimitManager.getInstance().getTrafficLimitOff().getPeriod();
		// Totals: the period's mobile bytes, and its Wi-Fi bytes, which all came from the apps.
		List wifiApps = new AppTrafficRanker().getTopApps(period, AppTrafficRanker.MODE_WIFI);
		assertEquals(5, wifiApps.size());
		long wifi = 0;
		for (Object entry : wifiApps) {
			wifi += ((AppTrafficEntry) entry).txBytes;
		}
		long mobile = TrafficStatsUtil.getTrafficTotals(period, false)[1];
		assertTrue(mobile > 0 && wifi > 0);
		assertEquals(SpeedTestHelper.formatBytes(app, mobile, 1), text(screen, ResourceIds.apps_pie_chart_mobile_value));
		assertEquals(SpeedTestHelper.formatBytes(app, wifi, 1), text(screen, ResourceIds.apps_pie_chart_wifi_value));
		assertEquals(SpeedTestHelper.formatBytes(app, mobile + wifi, 1), text(screen, ResourceIds.apps_pie_chart_all_value));

		// The top four and the rest; a swipe to the left shows the mobile chart, the button Wi-Fi.
		List<String> all = rows(screen);
		assertEquals(5, all.size());
		assertTrue(all.toString(), all.get(0).startsWith("App 5=") && all.get(4).startsWith("Other apps="));
		View scroll = screen.findViewById(ResourceIds.apps_scrollview);
		int[] at = new int[2];
		scroll.getLocationInWindow(at);
		swipe(screen, at[0] + scroll.getWidth() - 10, at[0] + 10, at[1] + 20);
		assertEquals(ChartMode.MOBILE, screen.chartMode);
		assertTrue(screen.mobileButton.isSelected() && !screen.allButton.isSelected());
		assertEquals(View.VISIBLE, screen.mobilePieLayout.getVisibility());
		assertEquals(View.GONE, screen.allPieLayout.getVisibility());
		screen.findViewById(ResourceIds.apps_chart_type_wifi).performClick();
		List<String> wifiRows = rows(screen);
		AppTrafficEntry last = (AppTrafficEntry) wifiApps.get(4);
		assertEquals("Other apps=" + bytes(last.txBytes), wifiRows.get(4));

		// The row's arrow opens the app list at that app (its android:onClick).
		LinearLayout top = (LinearLayout) screen.findViewById(ResourceIds.apps_chart_top_apps);
		top.getChildAt(0).findViewById(ResourceIds.top_apps_next_iv).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals("org.example.app5", details.getStringExtra("LIST_POSITION"));
		AppDetailsActivity list = Robolectric.buildActivity(AppDetailsActivity.class, details).setup().get();
		Harness.idle(200);
		int selected = list.getListView().getSelectedItemPosition();
		TrafficRow row = (TrafficRow) list.getListAdapter().getItem(selected);
		assertEquals(10065, row.getId());
		assertEquals(7, list.getListAdapter().getCount());
	}

	/** A quick horizontal fling, as a finger makes it. */
	private static void swipe(AppActivity screen, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static String text(AppActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
