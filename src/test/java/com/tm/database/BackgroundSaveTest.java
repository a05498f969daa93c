package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tm.Harness;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's 15-minute save hands its trackers to BackgroundTaskRunner, which writes
 * them to the database on its worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSaveTest {

	@Test
	public void engineSaveWritesTrackers() throws Exception {
		NetworkMonitor engine = Harness.startMonitoring();
		assertTrue(engine != null && rows("TotalTraffic") == 0 && rows("Trace") == 0);

		Harness.idle(15 * 60 * 1000L + 1000L);
		Harness.awaitSave();
		assertTrue(CoreMediator.getPreferences().getLastDbBackup() > 0);
		assertEquals(0, CoreMediator.getPreferences().getBackupFailures());
		assertTrue(rows("TotalTraffic") > 0);
		assertTrue(rows("Trace") > 0);
	}

	private static int rows(String table) {
		Cursor c = CoreMediator.getMonitor().query(table, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
