/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper. On a fresh
 * install, onCreate builds every table in its latest form. On an older file, onUpgrade replays one
 * migration step per version until it reaches DB_VERSION. Both paths must end in the same schema,
 * because the helper runs only one of them when it opens a file. The step from version 4 also
 * moves three settings out of a Configuration table into preferences before dropping that table.
 */
package com.tm.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefsEditor;

/**
 * Opens, creates and upgrades the trace database.
 */
final class TraceDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Instantiates a new trace database helper
	 * 
	 * @param context
	 *            the context
	 */
	TraceDatabaseHelper(Context context)
	{
		// The file name comes from the shared configuration, so that configuration must be ready
		// before this helper is built; DB_VERSION decides whether onCreate or onUpgrade runs.
		super(context, CoreMediator.getConfig().getDatabaseName(), null, DB_VERSION);
	}

	/**
	 * Raising this value makes opening an existing file call onUpgrade. Each bump needs a matching
	 * case in onUpgrade, keyed by the old version, and the same change in onCreate.
	 */
	private static final int DB_VERSION = 21;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Every statement uses IF NOT EXISTS, so running it over a partly built file leaves
		// existing tables untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS Trace" + "(id INTEGER PRIMARY KEY, uid INTEGER, packagename TEXT, applicationname TEXT, iFlags INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS TraceEntries"
						+ "(id INTEGER PRIMARY KEY, uid INTEGER, start LONG, stop LONG, startrxbytes LONG, stoprxbytes LONG, starttxbytes LONG, stoptxbytes LONG, ismobile BOOLEAN, type INTEGER, usagetime LONG, transfercounter INTEGER, lasttransfer BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS TraceAggregations"
						+ "(id INTEGER PRIMARY KEY, uid INTEGER, timeperiodtype INTEGER, timeperiodkey INTEGER, rxbytesmobile LONG, txbytesmobile LONG, rxbyteswifi LONG, txbyteswifi LONG)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Speedtest"
						+ "(id INTEGER PRIMARY KEY, filesize INTEGER, speed INTEGER, network STRING, date LONG, min REAL, avg REAL, max REAL, stddev REAL, longitude REAL, latitude REAL"
						+ ", filesize_upload INTEGER, speed_upload INTEGER, website STRING, website_size INTEGER, website_time INTEGER"
						+ ", feedback_dl INTEGER, feedback_ul INTEGER, feedback_ping INTEGER, networkdetail STRING"
						+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages" + "(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING, iZone INTEGER, iType INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest" + "(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS QOS" + "(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER, iPowerOff Integer)");

		// The composite key lets one day hold one row per iType; step 11 gives upgraded files the
		// same key.
		db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic" + "(iDay INTEGER ,rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType))");

		db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics" + "(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");

		db.execSQL("CREATE TABLE IF NOT EXISTS TraceApps" + "(id INTEGER PRIMARY KEY , iDay INTEGER , pkgName STRING, totalmobile LONG, totalwifi LONG)");

		db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks"
						+ "(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING, iState INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS FeedbackTickets"
						+ "(ts LONG PRIMARY KEY, ticket_id STRING, lat REAL, lon REAL, type INTEGER, comment STRING, state INTEGER)");


		db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength"
				+ "(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER"
				+ ", PRIMARY KEY ( date, id, dBm_value) )");

		db.execSQL("CREATE TABLE IF NOT EXISTS FT"
				+ "(date INTEGER, starts INTEGER, duration INTEGER, name String, uid INTEGER"
				+ ", PRIMARY KEY (date,name) )");
		
	
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Each pass moves the schema from version v to v + 1, so steps run strictly in order. For
		// example, old version 18 runs cases 18, 19 and 20, adding SignalStrength, FT and the
		// SchedTasks iState column.
		for (int v = oldVersion; v < DB_VERSION; ++v)
		{
			switch (v)
			{
				case 1:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN filesize_upload INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN speed_upload INTEGER DEFAULT 0");
					break;

				case 2:
					// Created without iZone and iType; step 14 adds them, so that later step
					// relies on this earlier shape.
					db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages" + "(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING)");
					break;

				case 3:
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN type INTEGER DEFAULT 0");
					// ismobile holds the strings 'false' and 'true' here; rows matching neither
					// keep the column default 0.
					db.execSQL("UPDATE TraceEntries SET type = 1 WHERE ismobile = 'false'");
					db.execSQL("UPDATE TraceEntries SET type = 3 WHERE ismobile = 'true'");
					break;

				case 4:
					// Reads three values from the old Configuration table into preferences,
					// commits once, then drops the table, so all reads must stay before the DROP.
					final PrefsEditor editor = new PrefsEditor();

					Cursor cursor = null;
					// the default is stored if the old configuration can't be read
					long trafficLimit = 5368709120L;
					// Any failure, such as a missing table or unparsable text, leaves the default
					// in place, and the finally block stores the value either way.
					try
					{
						// Only the first row is read; an empty result keeps the default.
						cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Traffic_Limit'", null);
						if (cursor.moveToFirst())
						{
							trafficLimit = Long.parseLong(cursor.getString(0));
						}
					}
					catch (Exception e)
					{
						// keep the default
					}
					finally
					{
						// store
						editor.putLong("PREF_TRAFFICLIMIT_MONTH", trafficLimit);
						if (cursor != null)
						{
							cursor.close();
							// Nulling the closed cursor keeps the next finally block from closing
							// it again if the next query throws before reassigning it.
							cursor = null;
						}
					}

					int startDay = 1;
					try
					{
						cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Start_Day'", null);
						if (cursor.moveToFirst())
						{
							startDay = Integer.parseInt(cursor.getString(0));
						}
					}
					catch (Exception e)
					{
						// keep the default
					}
					finally
					{
						// store
						editor.putInt("PREF_STARTDAY_MONTH", startDay);
						if (cursor != null)
						{
							cursor.close();
							cursor = null;
						}
					}

					boolean warnCellular = true;
					try
					{
						cursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'WarnSpeedtestCellular'", null);
						if (cursor.moveToFirst())
						{
							warnCellular = Boolean.parseBoolean(cursor.getString(0));
						}
					}
					catch (Exception e)
					{
						// keep the default
					}
					finally
					{
						// store
						editor.putBoolean("PREF_WARN_CELLULAR", warnCellular);
						if (cursor != null)
						{
							cursor.close();
							cursor = null;
						}
					}

					// commit changes
					editor.commit();

					// drop table and free resources
					db.execSQL("DROP TABLE IF EXISTS Configuration");
					break;

				case 5:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website STRING");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_size INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_time INTEGER DEFAULT 0");
					break;

				case 6:
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN usagetime LONG DEFAULT -1");
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN transfercounter INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE TraceEntries ADD COLUMN lasttransfer BOOLEAN DEFAULT false");
					break;
				case 7:
					db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest" + "(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER)");
					break;
				case 8:
					// No iPowerOff column yet; step 9 adds it with default 0.
					db.execSQL("CREATE TABLE IF NOT EXISTS QOS" + "(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER)");
					break;

				case 9:
					db.execSQL("ALTER TABLE QOS ADD COLUMN iPowerOff INTEGER DEFAULT 0");
					break;

				case 10:
					// Single-column key here; step 11 reshapes it to the composite key.
					db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic" + "(iDay INTEGER PRIMARY KEY, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG)");
					break;

				case 11:
					// SQLite's ALTER cannot change a primary key, so the table is rebuilt. iType
					// is added first with default 1, so SELECT * yields the six columns the new
					// tables expect. Rows are copied to a temp table keyed on (iDay, iType), then
					// copied back into a recreated table. Every existing row ends up with iType 1.
					db.execSQL("ALTER TABLE TotalTraffic ADD COLUMN iType INTEGER DEFAULT 1; ");
					db.execSQL("CREATE TABLE TotalTraffic_temp (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType)); ");
					db.execSQL("INSERT INTO TotalTraffic_temp SELECT * FROM TotalTraffic;");
					db.execSQL("DROP TABLE TotalTraffic;");
					db.execSQL("CREATE TABLE TotalTraffic (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER, PRIMARY KEY(iDay,iType));");
					db.execSQL("INSERT INTO TotalTraffic SELECT * FROM TotalTraffic_temp;");
					db.execSQL("DROP TABLE TotalTraffic_temp;");
					break;

				case 12:
					db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics" + "(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
					break;
				case 13:
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_dl INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ul INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ping INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE Speedtest ADD COLUMN networkdetail STRING");
					break;
				case 14:
					db.execSQL("ALTER TABLE TxMessages ADD COLUMN iZone INTEGER");
					db.execSQL("ALTER TABLE TxMessages ADD COLUMN iType INTEGER");
					break;
				case 15:
					db.execSQL("CREATE TABLE IF NOT EXISTS TraceApps" + "(id INTEGER PRIMARY KEY , iDay INTEGER , pkgName STRING, totalmobile LONG, totalwifi LONG)");
					break;
				case 16:
					// Created without iState, which step 20 adds.
					db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks"
							+ "(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING)");
					try
					{
						// Removes TraceApps rows whose pkgName is one of the strings "1" to "4" or
						// "8"; any error is ignored so the upgrade carries on.
						db.delete("TraceApps", "pkgName = ? or pkgName = ? or pkgName = ? or pkgName = ? or pkgName = ?", new String[]
						{
								Integer.toString(1), Integer.toString(8), Integer.toString(2), Integer.toString(4),
								Integer.toString(3)
						});
					}
					catch (Exception e)
					{
					}
					break;
				case 17:
					db.execSQL("CREATE TABLE IF NOT EXISTS FeedbackTickets"
							+ "(ts LONG PRIMARY KEY, ticket_id STRING, lat REAL, lon REAL, type INTEGER, comment STRING, state INTEGER)");
					break;
				case 18:
					db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength"
							+ "(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER"
							+ ", PRIMARY KEY ( date, id, dBm_value) )");
					break;
				case 19:
					db.execSQL("CREATE TABLE IF NOT EXISTS FT"
							+ "(date INTEGER, starts INTEGER, duration INTEGER, name STRING, uid INTEGER"
							+ ", PRIMARY KEY (date, name) )");
					break;
				case 20:
					db.execSQL("ALTER TABLE SchedTasks ADD COLUMN iState INTEGER");
					break;
				// A version with no case ends the whole upgrade at once rather than skipping that
				// step. With cases 1 to 20 present, this happens only when oldVersion is below 1.
				default:
					return;
			}
		}
	}
}
