package com.tm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetix.SpeedTestResult2;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database the app opens at its start, a speed test stored, read back and deleted, and
 * an old database upgraded to version 21.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void opensStoresDeletesAndUpgrades() {
		CoreMediator mediator = CoreMediator.getInstance();
		assertTrue(CoreMediator.getMonitor().isWritable());

		SpeedTestResult2 test = new SpeedTestResult2();
		test.setTimestamp(1700000000000L);
		test.setSpeed(54000);
		test.setSpeedUpload(180000);
		test.setMinHigh(21);
		test.setMinLow(35);
		test.setPingDownloadSpeed(48);
		test.setHttpPingMax(97);
		test.setNetworkDetail("mobile");
		mediator.addSpeedTest(test);
		SpeedTestResult2[] stored = mediator.getSpeedTestResults();
		assertEquals(1, stored.length);
		assertEquals(180000, stored[0].getUploadSpeed());
		assertEquals(97.0, stored[0].getHttpPingMax(), 0.001);
		assertEquals(48.0, stored[0].getPingDownloadSpeed(), 0.001);
		assertEquals("mobile", stored[0].getNetworkDetail());
		mediator.removeSpeedTest(stored[0]);
		assertEquals(0, mediator.getSpeedTestResults().length);

		// a database of version 4 still holding the old Configuration table
		Context context = CoreMediator.getContext();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
		old.execSQL("CREATE TABLE Trace(id INTEGER PRIMARY KEY, uid INTEGER, packagename TEXT, applicationname TEXT, iFlags INTEGER)");
		old.execSQL("CREATE TABLE TraceEntries(id INTEGER PRIMARY KEY, uid INTEGER, start LONG, stop LONG, startrxbytes LONG, stoprxbytes LONG, starttxbytes LONG, stoptxbytes LONG, ismobile BOOLEAN, type INTEGER)");
		old.execSQL("CREATE TABLE TraceAggregations(id INTEGER PRIMARY KEY, uid INTEGER, timeperiodtype INTEGER, timeperiodkey INTEGER, rxbytesmobile LONG, txbytesmobile LONG, rxbyteswifi LONG, txbyteswifi LONG)");
		old.execSQL("CREATE TABLE Speedtest(id INTEGER PRIMARY KEY, filesize INTEGER, speed INTEGER, network STRING, date LONG, min REAL, avg REAL, max REAL, stddev REAL, longitude REAL, latitude REAL, filesize_upload INTEGER, speed_upload INTEGER)");
		old.execSQL("CREATE TABLE TxMessages(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING)");
		old.execSQL("CREATE TABLE Configuration(sParameter STRING, sValue STRING)");
		old.execSQL("INSERT INTO Configuration VALUES ('Traffic_Limit', '1000000'), ('Start_Day', '15')");
		old.execSQL("INSERT INTO Speedtest(filesize, speed, network, date) VALUES (1, 2000, 'UMTS', 1600000000000)");
		old.setVersion(4);
		old.close();

		CoreMediator.getConfig().setValue("core.db.name", "old.db");
		StatsDao upgraded = new StatsDao();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("old.db").getPath(), null, 0);
		assertEquals(21, db.getVersion());
		db.close();
		assertEquals(1000000L, PrefStore.getLong2("PREF_TRAFFICLIMIT_MONTH", 0));
		assertEquals(15, PrefStore.getInt2("PREF_STARTDAY_MONTH", 0));
		Cursor tables = upgraded.query("sqlite_master", new String[] { "name" }, "name = ?",
				new String[] { "Configuration" }, null);
		assertEquals(0, tables.getCount());
		tables.close();
		upgraded.insertSpeedtest(test);
		SpeedTestResult2[] both = upgraded.loadSpeedtests();
		assertEquals(2, both.length);
		assertEquals(2000, both[1].getSpeed());
		assertEquals(97.0, both[0].getHttpPingMax(), 0.001);
	}
}
