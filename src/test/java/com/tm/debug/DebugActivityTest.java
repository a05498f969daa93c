package com.tm.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tm.Harness;
import com.tm.resources.ResourceIds;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The debug screen, opened through its manifest entry, reports the service and database
 * counters and the package sizes, uploads a traffic trace when the toggle goes off and shares a
 * copy of the database.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

	@Test
	public void reportTraceAndDatabaseShare() throws Exception {
		StandInServer server = Harness.startServer();
		Harness.startMonitoring();
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageStats sizes = new PackageStats(app.getPackageName());
		sizes.codeSize = 4100000;
		sizes.dataSize = 52000;
		sizes.cacheSize = 3000;
		shadowOf(pm).addPackage(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS
				| PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA), sizes);

		Intent intent = new Intent().setClassName(app, DebugActivity.class.getName());
		assertNotNull(pm.resolveActivity(intent, 0));
		ActivityController<DebugActivity> screen = Robolectric.buildActivity(DebugActivity.class, intent).setup();
		Harness.idle(100);
		// the sizes asked for on the first resume are shown on the next
		screen.pause().resume();
		String report = ((TextView) screen.get().findViewById(ResourceIds.viewDebug_Test)).getText().toString();
		assertTrue(report, report.matches("(?s).*last service start: +\t\\d\\d\\.\\d\\d\\.\\d{4} .*"));
		assertTrue(report, report.contains("# service start success:  \t1\n"));
		assertTrue(report, report.contains("app size:    \t4100000 B\ndata size:    \t52000 B\ncache size:    \t3000 B\n"));
		assertTrue(report, report.contains("TOP APPS - WIFI - DAY"));

		ToggleButton trace = (ToggleButton) screen.get().findViewById(ResourceIds.viewDebug_togglebutton);
		trace.performClick();
		assertTrue(TrafficTrace.isEnabled());
		trace.performClick();
		assertFalse(TrafficTrace.isEnabled());
		List<StandInServer.Report> reports = server.reports();
		for (int i = 0; i < 100 && (reports = server.reports()).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(reports.get(0).body, reports.get(0).body.matches("(?s).*\\d{8}_\\d{6}_TrafficTraceIfx_.*\\.csv;"
				+ "dtTimestamp;totalRx;totalTx;mobileRx;mobileTx\r\n"));

		screen.get().sendDatabase(null);
		Intent share = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File copy = new File(app.getFilesDir(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		assertTrue(copy.getName().matches("radioopt_\\d{6}_\\d{6}\\.db"));
		assertEquals(app.getDatabasePath("radioopt.db").length(), copy.length());
		assertTrue(copy.length() > 0);
		server.stop();
	}
}
