/*
 * Stores and reads monitoring statistics in one SQLite database: per-app traffic traces, daily
 * traffic totals, CDR counters, QoS durations, connection tests, speed tests, feedback tickets,
 * queued outgoing messages, scheduled tasks, signal strength and per-cell slot counters.
 * openDatabase is run by the constructor. It opens the writable database through
 * TraceDatabaseHelper and compiles the shared prepared statements that most insert and count
 * methods reuse, so it must succeed before those methods work. Most bulk save methods replace a
 * whole table inside one transaction. Load methods read cursor columns by position, so they depend
 * on each table's column order matching its insert statement. Most failures are logged through
 * CoreMediator and turned into a default result such as -1, 0, false or an empty array instead of
 * being thrown.
 */
package com.tm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.ConnectionInfo;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.NetworkSample;
import com.tm.calltrace.QosRecord;
import com.tm.schedule.ScheduledTask;
import com.tm.signal.SignalEntity;
import com.dalvetix.SpeedTestResult2;
import com.tm.traffic.AppTrafficEntry;
import com.tm.traffic.CellTrafficCounter;
import com.tm.traffic.IntPair;
import com.tm.traffic.TrafficHistory;
import com.tm.traffic.TrafficTotals;

public final class StatsDao {
    /**
     * Statement texts below are compiled once in openDatabase. Each ? is bound by position by the
     * method that uses the statement, so a placeholder's position and its bind index must stay in
     * step.
     */
    private static final String countTraceEntriesQuery = "SELECT COUNT(*) FROM TraceEntries where uid = ?";
    private static final String insertTraceEntryQuery = "insert into TraceEntries(uid,start,stop,startrxbytes,stoprxbytes,starttxbytes,stoptxbytes,type,usagetime,transfercounter,lasttransfer) values (?,?,?,?,?,?,?,?,?,?,?)";
    private static final String insertTraceAggrQuery = "insert into TraceAggregations(uid,timeperiodtype,timeperiodkey,rxbytesmobile,txbytesmobile,rxbyteswifi,txbyteswifi) values (?,?,?,?,?,?,?)";

    /**
     * Bound by deleteSchedTasksBefore with a cutoff time, so only tasks whose end lies strictly
     * before the cutoff are removed.
     */
    private static final String deleteSchedTasksBeforeSql = "dtEnd < ? ";

    private static final String countTraceQuery = "SELECT COUNT(id) FROM Trace";
    private static final String insertTraceQuery = "insert into Trace(uid, PackageName, ApplicationName, iFlags) values (?,?,?,?)";

    private static final String selectTracePackageNameQuery = "SELECT PackageName FROM Trace where id = ?";
    private static final String selectTraceAppNameQuery = "SELECT ApplicationName FROM Trace where id = ?";
    private static final String selectTraceFlagsQuery = "SELECT iFlags FROM Trace where id = ?";
    private static final String selectTraceUidQuery = "SELECT uid FROM Trace where id = ?";

    /**
     * Table names shared by the insert, delete, clear and reset helpers. They must match the
     * tables in the database opened by openDatabase.
     */
    private static final String tracesTableName = "Trace";
    private static final String traceEntriesTableName = "TraceEntries";
    private static final String traceAggregationTableName = "TraceAggregations";
    private static final String totalTrafficTableName = "TotalTraffic";
    private static final String traceAppsTableName = "TraceApps";
    private static final String connectTestTableName = "ConnectTest";
    private static final String qosTableName = "QOS";
    private static final String speedtestTableName = "Speedtest";
    private static final String feedbackTicketsTableName = "FeedbackTickets";
    private static final String txMessagesTableName = "TxMessages";
    private static final String cdrTableName = "CdrStatistics";
    private static final String schedTasksTableName = "SchedTasks";
    private static final String signalStrengthTableName = "SignalStrength";
    private static final String facetimeTableName = "FT";

    /**
     * The main clause lists iType 0, 1, 2 and 5 through 13, and the secondary clause lists 3, 4,
     * 14, 15 and 16. Together they cover every iType from 0 to 16 exactly once, so clearing both
     * removes every CDR row of those types.
     */
    private static final String cdrMainTypesWhereClause = "iType = 0 or iType = 1 or iType = 2 or iType = 5 or iType = 11 or iType = 8 or iType = 6 or iType = 12"
            + " or iType = 9 or iType = 7 or iType = 13 or iType = 10";
    private static final String cdrSecondaryTypesWhereClause = "iType = 3 or iType = 4 or iType = 15 or iType = 14 or iType = 16";

    private static final String countSpeedtestQuery = "select count(*) from Speedtest";
    /**
     * Nineteen placeholders. loadSpeedtests reads the same columns back from cursor positions 1 to
     * 19, which assumes the row id sits at position 0 and the remaining columns follow this order.
     */
    private static final String speedtestInsertQuery = "INSERT INTO Speedtest(filesize,speed,network, date, min, avg, max, stddev, longitude, latitude,filesize_upload,speed_upload,website,website_size,website_time,feedback_dl, feedback_ul, feedback_ping, networkdetail) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String countTxMessagesMessageQuery = "SELECT COUNT(id) FROM TxMessages";
    /**
     * insertTxMessage fills these six columns with timestamp, attempts, type, data, flags and
     * mode, in that order. loadTxMessage reads them back from positions 1 to 6, after the id at
     * position 0.
     */
    private static final String txMessagesInsertQuery = "insert into TxMessages(dtCreated, iTxFlags, iIdService, sMessageGzipped, iZone, iType) values (?,?,?,?,?,?)";

    /**
     * Shared by saveTotalTraffic and saveTotalTrafficByType. The last column tells the row kinds
     * apart: 1 for saveTotalTraffic and 2 to 5 for the typed totals that loadTotalTraffic reads.
     */
    private static final String totalTrafficInsertQuery = "insert into TotalTraffic(iDay, rxmobile, txmobile, rxwifi, txwifi, iType) values (?,?,?,?,?,?)";
    private static final String traceAppInsertQuery = "insert into TraceApps(iDay, pkgName, totalmobile, totalwifi) values (?,?,?,?)";
    private static final String connectTestInsertQuery = "insert into ConnectTest(dtTs, sNwOp, iNwType, sCell, iLoc, iSignal, iDelay) values (?,?,?,?,?,?,?)";
    private static final String qosInsertQuery = "insert into QOS(dtday, iInService, iOutofService, iEmergencyOnly, iPowerOff) values (?,?,?,?,?)";
    private static final String feedbackTicketInsertQuery = "INSERT INTO FeedbackTickets(ts, ticket_id, lat, lon, type, comment, state) values (?,?,?,?,?,?,?)";
    private static final String signalStrengthInsertQuery = "INSERT INTO SignalStrength(date, id, dBm_value, count) values (?,?,?,?)";
    /**
     * loadFacetime reads the columns back from positions 0 to 4 in this same order.
     */
    private static final String facetimeInsertQuery = "INSERT INTO FT(date, starts, duration, name, uid ) values (?,?,?,?,? )";

    /**
     * Stays null if openDatabase fails. Many methods dereference it without a check and rely on
     * their catch blocks to log the resulting exception.
     */
    private SQLiteDatabase database;


    /**
     * Opens the database immediately. A failure is only logged, which leaves the object with no
     * database and no compiled statements until openDatabase is called again and succeeds.
     */
    public StatsDao() {
        openDatabase();
    }

    // Packs two values into a single column value.
    private static Double combineValue(double high, double low) {
        // Example: high 12 and low 345.6 give 1200345.6. The pair can only be recovered by
        // splitValue when low lies in [0, 100000) and high is not negative.
        return high * 100000 + low;
    }

    // Reverses combineValue.
    private static double[] splitValue(Double value) {
        // A null column value yields {0, 0} instead of throwing.
        double[] result = {0, 0};

        if (value != null) {
            // The int cast truncates toward zero. Example: 1200345.6 / 100000 = 12.003456 gives
            // high 12, and 1200345.6 - 1200000 gives low 345.6.
            int high = (int) (value / 100000);
            double low = value - 100000 * high;

            result[0] = high;
            result[1] = low;
        }
        return result;
    }

    private void deleteTable(String table) {
        // Silently does nothing when the database is missing or read-only, so callers get no
        // signal that the table was kept.
        if (database != null && !database.isReadOnly()) {
            try {
                database.delete(table, null, null);
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    private int countSpeedtestRows() {
        try {
            // Uses the statement compiled in openDatabase. The -1 on failure makes
            // pruneSpeedtest's threshold check false, so a failed count never deletes rows.
            return (int) countSpeedtest.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return -1;
    }

    private int pruneSpeedtest() {
        int count = 0;
        try {
            ConfigStore config = CoreMediator.getConfig();
            // The configured size is the number of speed test rows to keep.
            int maxEntries = config.getSpeedTestConfig().getDbSize();

            int cleanupThreshold;
            int maxKeepCount;

            // Sizes outside 5 to 500 fall back to keeping 100 rows with a threshold of 110.
            // Example: a size of 50 keeps 50 rows and prunes once the table reaches 60.
            if (maxEntries < 5 || maxEntries > 500) {
                maxKeepCount = 100;
                cleanupThreshold = 110;
            } else {
                maxKeepCount = maxEntries;
                cleanupThreshold = maxEntries + 10;
            }

            // Keep only the newest entries once the table grows past the threshold
            int entries = countSpeedtestRows();
            // The threshold sits ten above the keep count, so after a prune about ten more inserts
            // are needed before the next delete. Example: at 110 rows with a keep count of 100,
            // the ten lowest ids are removed.
            if (entries >= cleanupThreshold) {
                // The subquery picks the maxKeepCount highest ids, which are the most recently
                // inserted rows, and deletes everything else.
                count += database.delete(speedtestTableName, "id not in ( select id from " + speedtestTableName
                        + " order by id desc limit ? )", new String[]{String.valueOf(maxKeepCount)});
            }

        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }

    public int countFailedConnectTestsSince(long startTime) {
        int count = 0;
        try {
            // Counts tests after startTime whose iDelay column is negative. insertConnectTest
            // fills that column from getNetworkType.
            String countQuery = "select count(*) from ConnectTest where dtTs > ? AND iDelay < ?";
            SQLiteStatement stmt = database.compileStatement(countQuery);

            stmt.bindLong(1, startTime);
            stmt.bindLong(2, 0);

            // The count is cast to int and stays 0 if the query raises SQLiteDoneException or any
            // other exception.
            count = (int) stmt.simpleQueryForLong();

            stmt.close();
        } catch (SQLiteDoneException e) {
            // Do nothing here
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }

    /**
     * Sums iValue over rows in the half-open range [startTime, endTime) whose iDir equals type and
     * whose iType is any value in hours. Returns 0 on failure, including when hours is empty,
     * because hours[0] is read inside the try.
     */
    public int sumCdrStatistics(long startTime, long endTime, int[] hours, int type) {
        int sum = 0;
        SQLiteStatement stmt = null;
        try {
            String countQuery = "select sum(iValue) from CdrStatistics where dtTs >= ? AND dtTs < ? AND iDir = ? AND ( iType = ?";

            // Adds one OR placeholder per extra entry. Example: hours {3, 4} gives "( iType = ? OR
            // iType = ?)".
            if (hours.length > 1) {
                for (int i = 1; i < hours.length; i++) {
                    countQuery += " OR iType = ?";
                }
            }

            countQuery += ")";

            stmt = database.compileStatement(countQuery);

            stmt.bindLong(1, startTime);
            stmt.bindLong(2, endTime);
            // Bind order follows the placeholder order: start, end, direction, then each hours
            // entry at index 4 + i.
            stmt.bindLong(3, type);
            stmt.bindLong(4, hours[0]);

            if (hours.length > 1) {
                for (int i = 1; i < hours.length; i++) {
                    stmt.bindLong(4 + i, hours[i]);
                }
            }

            sum = (int) stmt.simpleQueryForLong();

        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return sum;
    }


    /**
     * Looks up one Trace row by its row id and copies its names and flag bits into tt. Returns the
     * stored uid, or -1 when the row is missing or any query fails. tt may already hold the names
     * when a later query fails.
     */
    public int loadTrace(TrafficHistory tt, int unique_id) {
        long result = -1;
        try {
            String id = Integer.toString(unique_id);
            selectTracePackageName.bindString(1, id);

            String packageName = selectTracePackageName.simpleQueryForString();

            selectTraceAppName.bindString(1, id);

            String applicationName = selectTraceAppName.simpleQueryForString();

            tt.setNames(packageName, applicationName);

            selectTraceFlags.bindString(1, id);

            // iFlags is stored as text by insertTrace, so it is parsed here. The bit meanings
            // mirror insertTrace: 1 flagged, 2 has package name, 4 has app name.
            int flag = Integer.parseInt(selectTraceFlags.simpleQueryForString());

            tt.flagged = (flag & 1) == 1;
            tt.hasPackageName = (flag & 2) == 2;
            tt.hasAppName = (flag & 4) == 4;

            selectTraceUid.bindString(1, id);

            // The uid column is read as a long and then narrowed to int on return.
            result = selectTraceUid.simpleQueryForLong();

        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return (int) result;
    }

    /**
     * Deletes scheduled tasks that match all given filters. An empty string, a time of 0 or less,
     * or a status of -1 disables that filter. The three strings must be non-null, because length()
     * is called on them outside the try.
     */
    public int deleteScheduledTasks(String aType, String aName, String anIdentifier,
                                    long aStartTime, long anEndTime, int aStatus) {
        List<String[]> clauses = new ArrayList<String[]>();

        if (aType.length() > 0) {
            clauses.add(new String[]{"sType = ?", aType});
        }
        if (aName.length() > 0) {
            clauses.add(new String[]{"sName = ?", aName});
        }
        if (anIdentifier.length() > 0) {
            clauses.add(new String[]{"sIdentifier = ?", anIdentifier});
        }
        if (aStartTime > 0) {
            clauses.add(new String[]{"dtStart > ?", String.valueOf(aStartTime)});
        }
        if (anEndTime > 0) {
            clauses.add(new String[]{"dtEnd < ?", String.valueOf(anEndTime)});
        }
        if (aStatus != -1) {
            clauses.add(new String[]{"iState = ?", String.valueOf(aStatus)});
        }

        // Joins the active filters with AND and lines up each argument with its placeholder.
        // Example: type "a" and status 2 give "sType = ? AND iState = ?" with args ["a", "2"].
        int size = clauses.size();
        String whereClause = "";
        String[] args = new String[size];
        for (int i = 0; i < size; i++) {
            String[] element = clauses.get(i);
            if (i == 0) {
                whereClause = element[0];
            } else {
                whereClause += " AND " + element[0];
            }
            args[i] = element[1];
        }

        int rowsAffected = 0;

        try {
            // With no active filter the where clause stays empty, and SQLiteDatabase.delete then
            // removes every scheduled task.
            rowsAffected += database.delete(schedTasksTableName, whereClause, args);
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return rowsAffected;
    }

    public int deleteSchedTasksBefore(long time) {
        int count = 0;
        try {
            count += database.delete(schedTasksTableName, deleteSchedTasksBeforeSql, new String[]{String.valueOf(time)});
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }


    /**
     * Inserts one Trace row and returns its row id, or -1 on failure. All four values are bound as
     * text, including the uid and the flag bits.
     */
    public long insertTrace(int uid, String packageName, String applicationName,
                            boolean flagged, boolean hasPackageName, boolean hasAppName) {
        try {
            traceInsert.bindString(1, Integer.toString(uid));
            traceInsert.bindString(2, packageName);
            traceInsert.bindString(3, applicationName);
            // Builds the bit mask that loadTrace decodes. Example: flagged with an app name but no
            // package name gives 1 | 4 = 5.
            int flag = 1;
            if (!flagged) {
                flag = 0;
            }
            if (hasPackageName) {
                flag |= 2;
            }
            if (hasAppName) {
                flag |= 4;
            }
            traceInsert.bindString(4, Integer.toString(flag));
            return traceInsert.executeInsert();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return -1;
    }

    /**
     * Returns the largest dtTs after timestamp among rows whose iType is one of the first four
     * hours entries, or 0 on failure.
     */
    public long maxCdrTimestamp(long timestamp, int[] hours) {
        long result = 0;
        SQLiteStatement stmt = null;

        StringBuilder idList = new StringBuilder();

        // Exactly four entries are used; extra entries are ignored. This loop is outside the try,
        // so an array shorter than four throws to the caller.
        for (int i = 0; i < 4; i++) {
            idList.append(hours[i]).append(",");
        }

        int len = idList.length();
        // Drops the trailing comma. Example: {1, 2, 3, 4} becomes "1,2,3,4".
        if (len > 1) {
            idList.setLength(len - 1);
        }

        String hoursList = idList.toString();

        try {
            // The int list is concatenated into the SQL text instead of being bound, so the
            // statement is compiled fresh on each call and closed in finally.
            stmt = database.compileStatement("select max(dtTs) from CdrStatistics where dtTs > ? AND  iType IN (" + hoursList + ")");

            stmt.bindLong(1, timestamp);

            result = stmt.simpleQueryForLong();

        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }

        return result;
    }

    /**
     * Passes no grouping or ordering, so rows come back in SQLite's default order. Passing null
     * columns selects every column, which is why callers can read fields by position.
     */
    public Cursor query(String tableName, String[] columnNames, String whereClause, String[] whereArgs, String limit) {
        return database.query(tableName, columnNames, whereClause, whereArgs, null, null, null, limit);
    }


    /**
     * Opens the database only when it is missing or closed, then recompiles every shared statement
     * against the new handle. Statements compiled for an earlier handle would not work against a
     * reopened one.
     */
    public void openDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                if (database == null || !database.isOpen()) {
                    TraceDatabaseHelper helper = new TraceDatabaseHelper(CoreMediator.getContext());
                    database = helper.getWritableDatabase();
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
                // Returning here leaves the statement fields as they were, so callers of
                // prepared-statement methods will fail and log until a later open succeeds.
                return;
            }

            countTraceEntriesByUid = database.compileStatement(countTraceEntriesQuery);
            traceEntryInsert = database.compileStatement(insertTraceEntryQuery);
            traceAggregationInsert = database.compileStatement(insertTraceAggrQuery);

            countTraceStatement = database.compileStatement(countTraceQuery);
            traceInsert = database.compileStatement(insertTraceQuery);
            selectTracePackageName = database.compileStatement(selectTracePackageNameQuery);
            selectTraceAppName = database.compileStatement(selectTraceAppNameQuery);
            selectTraceFlags = database.compileStatement(selectTraceFlagsQuery);
            selectTraceUid = database.compileStatement(selectTraceUidQuery);

            speedtestInsert = database.compileStatement(speedtestInsertQuery);
            countSpeedtest = database.compileStatement(countSpeedtestQuery);

            countTxMessages = database.compileStatement(countTxMessagesMessageQuery);
            txMessageInsert = database.compileStatement(txMessagesInsertQuery);

            connectTestInsert = database.compileStatement(connectTestInsertQuery);

            qosInsert = database.compileStatement(qosInsertQuery);

            totalTrafficInsert = database.compileStatement(totalTrafficInsertQuery);

            traceAppInsert = database.compileStatement(traceAppInsertQuery);

            feedbackTicketInsert = database.compileStatement(feedbackTicketInsertQuery);

            signalStrengthInsert = database.compileStatement(signalStrengthInsertQuery);

            facetimeInsert = database.compileStatement(facetimeInsertQuery);
        }
    }

    /**
     * Replaces the whole FT table with one row per slot of each uid's counter, all inside one
     * transaction. A row that fails to insert is logged and skipped, and the rest are still
     * committed.
     */
    public void saveFacetime(SparseArray<CellTrafficCounter> talktime) {
        try {
            database.beginTransaction();

            try {
                database.delete(facetimeTableName, null, null);

                for (int i = 0; i < talktime.size(); i++) {
                    CellTrafficCounter ttc = talktime.valueAt(i);
                    Integer uid = talktime.keyAt(i);
                    SparseArray<IntPair> slots = ttc.getSlots();
                    for (int j = 0; j < slots.size(); j++) {
                        IntPair value = slots.valueAt(j);
                        Integer start = slots.keyAt(j);
                        try {
                            // The slot key goes to the date column, value.second to starts,
                            // value.first to duration, then the counter's cell id and the uid.
                            // loadFacetime reads them back in that order.
                            facetimeInsert.bindLong(1, start);
                            facetimeInsert.bindLong(2, value.second);
                            facetimeInsert.bindLong(3, value.first);
                            facetimeInsert.bindString(4, ttc.getCellId());
                            facetimeInsert.bindLong(5, uid);
                            facetimeInsert.executeInsert();
                        } catch (Exception e) {
                            CoreMediator.logError(e);
                        }
                    }
                }
                // Reached only if the delete and the loop did not throw. Otherwise endTransaction
                // rolls back, and the old FT rows survive.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.logError(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Stores one CDR counter keyed by (dtTs, iType, iDir): it updates iValue when the key exists
     * and inserts a new row otherwise. The sample's rx packets give iType, its tx packets give
     * iDir and its cell id gives iValue, matching how loadCdrStatisticsWhere reads rows back.
     */
    public void upsertCdrStatistic(NetworkSample stats) {
        String tablename = cdrTableName;

        ContentValues initialValues = new ContentValues(1);
        initialValues.put("iValue", (long) stats.getCellId());

        String whereClause = "dtTs = ? AND iType = ? AND iDir = ?";

        String[] whereArgs = new String[]{String.valueOf(stats.getTimestamp()),
                String.valueOf(stats.getRxPackets()),
                String.valueOf(stats.getTxPackets())};

        int rowsAffected = database.update(tablename, initialValues, whereClause, whereArgs);

        // No matching row means the key is new, so all four columns are written. Duplicate keys
        // already in the table all receive the new value.
        if (rowsAffected <= 0) {
            initialValues = new ContentValues(4);

            initialValues.put("dtTs", stats.getTimestamp());
            initialValues.put("iType", stats.getRxPackets());
            initialValues.put("iDir", stats.getTxPackets());
            initialValues.put("iValue", stats.getCellId());

            try {
                database.insert(cdrTableName, null, initialValues);
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }


    /**
     * Appends one ConnectTest row. Each column receives the getter in the same position: start
     * time, network name, quality, details text, total bytes, signal and network type.
     */
    public void insertConnectTest(ConnectionInfo result) {
        try {
            connectTestInsert.bindLong(1, result.getStartTime());
            connectTestInsert.bindString(2, result.getNetworkName());
            connectTestInsert.bindLong(3, result.getQuality());
            connectTestInsert.bindString(4, result.getDetails().toString());
            connectTestInsert.bindLong(5, result.getTotalBytes());
            connectTestInsert.bindLong(6, result.getSignal());
            connectTestInsert.bindLong(7, result.getNetworkType());

            connectTestInsert.executeInsert();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Removes every speed test row whose date equals the result's timestamp. Results without a
     * positive timestamp are ignored.
     */
    public void deleteSpeedtest(SpeedTestResult2 result) {
        try {
            if (result != null && result.getTimestamp() > 0) {
                long date = result.getTimestamp();
                if (database != null && !database.isReadOnly()) {
                    // The timestamp is a long, so concatenating it into the where clause keeps the
                    // clause numeric.
                    database.delete(speedtestTableName, "date = " + String.valueOf(date), null);
                }
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Writes a scheduled task keyed by anIdentifier. It updates every row with that identifier, or
     * inserts a new row when none is updated, including when the update itself throws.
     */
    public void upsertSchedTask(String type, String name, String anIdentifier,
                                long aStartTime, long anEndTime, String someData, int aStatus) {
        int rowsAffected = 0;
        ContentValues initialValues = new ContentValues(7);

        initialValues.put("sType", type);
        initialValues.put("sName", name);
        initialValues.put("sIdentifier", anIdentifier);
        initialValues.put("dtStart", aStartTime);
        initialValues.put("dtEnd", anEndTime);

        byte[] dataBytes = someData.getBytes();
        // loadScheduledTasks reverses this column with Base64 flag 2 and then
        // CodecUtils.xorKeystream, and parses the result as JSON. someData must therefore be JSON
        // text. Both directions use the default charset to convert between String and bytes.
        CodecUtils.xorMask(dataBytes, dataBytes.length, -8526607216885045059L);

        int parameter = 2;
        // Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks. loadScheduledTasks
        // decodes with the same flag.
        byte[] encodedBytes = Base64.encode(dataBytes, parameter);

        initialValues.put("sData", new String(encodedBytes));
        initialValues.put("iState", aStatus);

        String tablename = schedTasksTableName;
        String whereClause = "sIdentifier = ?";
        String[] whereArgs = new String[]{anIdentifier};

        try {
            rowsAffected = database.update(tablename, initialValues, whereClause, whereArgs);
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        if (rowsAffected <= 0) {
            try {
                database.insert(schedTasksTableName, null, initialValues);
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * Replaces the whole TraceApps table in one transaction. Each entry's uid, app name, rx bytes
     * and tx bytes go to the four columns in statement order.
     */
    public void saveTraceApps(List<AppTrafficEntry> entries) {
        try {
            database.beginTransaction();

            try {
                database.delete(traceAppsTableName, null, null);

                for (AppTrafficEntry entry : entries) {
                    try {
                        traceAppInsert.bindString(1, Integer.toString(entry.uid));
                        traceAppInsert.bindString(2, entry.appName);
                        traceAppInsert.bindLong(3, entry.rxBytes);
                        traceAppInsert.bindLong(4, entry.txBytes);
                        traceAppInsert.execute();
                    } catch (Exception e) {
                        // A failing entry is only logged, so the transaction still commits the
                        // remaining entries.
                        CoreMediator.logError(e);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.logError(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Replaces the whole QOS table with one row per map key, in ascending key order. A null map
     * leaves the table untouched.
     */
    public void saveQos(TreeMap<Integer, QosRecord> v) {
        if (v != null) {
            try {
                database.beginTransaction();

                try {
                    database.delete(qosTableName, null, null);

                    for (Map.Entry<Integer, QosRecord> entry : v.entrySet()) {
                        QosRecord val = entry.getValue();

                        qosInsert.bindLong(1, entry.getKey());
                        qosInsert.bindLong(2, val.getInServiceSec());
                        qosInsert.bindLong(3, val.getOutOfServiceSec());
                        qosInsert.bindLong(4, val.getEmergencyOnlySec());
                        qosInsert.bindLong(5, val.getPowerOffSec());
                        // Unlike saveTraceApps, a failing row here ends the loop before
                        // setTransactionSuccessful. endTransaction then rolls back everything,
                        // including the delete.
                        qosInsert.execute();
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    CoreMediator.logError(e);
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * Adds the TotalTraffic rows of one typed kind to result. Types 0 to 3 select iType 2 to 5,
     * the same mapping saveTotalTrafficByType writes. Any other type returns without reading.
     */
    public void loadTotalTraffic(TreeMap<Integer, TrafficTotals> result, int type) {
        Integer day = Integer.valueOf(0);
        String typeId = "iType = 2";
        switch (type) {
            case 0:
                typeId = "iType = 2";
                break;
            case 1:
                typeId = "iType = 3";
                break;
            case 2:
                typeId = "iType = 4";
                break;
            case 3:
                typeId = "iType = 5";
                break;
            default:
                return;
        }

        Cursor c = null;
        try {
            c = query(totalTrafficTableName, null, typeId, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();

                do {
                    // Positions 0 to 4 are the day and the four counters in insert order. They are
                    // read into rxBytes, txBytes, rxPackets and txPackets.
                    day = c.getInt(0);
                    TrafficTotals tt = new TrafficTotals();
                    tt.rxBytes = c.getLong(1);
                    tt.txBytes = c.getLong(2);
                    tt.rxPackets = c.getLong(3);
                    tt.txPackets = c.getLong(4);
                    // A day already in result is overwritten by the row read from the table.
                    result.put(day, tt);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Upserts each sample in turn, without a shared transaction. A null or empty array does
     * nothing.
     */
    public void upsertCdrStatistics(NetworkSample[] samples) {
        if (samples != null && samples.length > 0) {
            for (NetworkSample sample : samples) {
                // Samples whose value (stored as iValue) is zero or negative are skipped, so they
                // never create or change rows.
                if (sample.getCellId() > 0) {
                    upsertCdrStatistic(sample);
                }
            }
        }
    }

    /**
     * Returns true whenever no exception occurred, even if no row had that id.
     */
    public boolean deleteTxMessage(int id) {
        boolean result = false;

        try {
            database.delete(txMessagesTableName, "id=" + id, null);
            result = true;
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return result;
    }

    /**
     * As with deleteTxMessage, true only means the update ran without error, not that a row
     * matched.
     */
    public boolean updateTxMessageFlags(int id, int flags) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put("iTxFlags", flags);
            database.update(txMessagesTableName, values, "id=" + id, null);
            result = true;
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return result;
    }

    public boolean loadTxMessage(PendingMessage entry) {
        boolean result = false;
        // No ORDER BY is given, so "first" is whatever row SQLite returns first. This call and
        // c.close() are outside the try, so a query failure reaches the caller.
        Cursor c = query(txMessagesTableName, null, null, null, "1");

        if (c.moveToFirst()) {
            // Position 0 is the row id. Positions 1 to 6 mirror the column order bound by
            // insertTxMessage.
            entry.rowId = c.getInt(0);
            entry.timestamp = c.getLong(1);
            entry.attempts = c.getInt(2);
            entry.type = c.getInt(3);
            entry.data = c.getString(4);
            entry.flags = c.getInt(5);
            entry.mode = c.getInt(6);

            result = true;
        }

        c.close();

        return result;
    }

    /**
     * Rewrites all trace tables in one transaction: clear first, then let each non-null history
     * write its own rows through this DAO. Any exception rolls back the clear as well and makes
     * the method return false.
     */
    public boolean saveTraces(Hashtable<Integer, TrafficHistory> traces) {
        boolean result = true;

        try {
            database.beginTransaction();

            try {
                clearTraces(); //Clear old entries to rewrite the table

                if (traces != null) {
                    for (Enumeration<Integer> keys = traces.keys(); keys.hasMoreElements(); ) {
                        TrafficHistory tt = traces.get(keys.nextElement());
                        if (tt != null) {
                            // Runs inside the open transaction, so anything written through this
                            // DAO here commits or rolls back together with the clear.
                            tt.saveToDatabase(this);
                        }
                    }
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                CoreMediator.logError(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            result = false;
            CoreMediator.logError(e);
        }

        return result;
    }

    /**
     * Returns every task whose [dtStart, dtEnd] overlaps [aStartTime, anEndTime). Returns an empty
     * array when none match or the query fails.
     */
    public ScheduledTask[] loadScheduledTasks(long aStartTime, long anEndTime) {
        ScheduledTask[] result = new ScheduledTask[0];
        Cursor c = null;

        // Overlap test example: with start 100 and end 200, a task from 50 to 100 matches because
        // dtEnd >= 100, while a task from 200 to 300 does not because dtStart < 200 fails.
        String sql = "SELECT * FROM " + schedTasksTableName
                + " WHERE dtEnd >= " + aStartTime
                + " AND dtStart < " + anEndTime;
        try {
            c = database.rawQuery(sql, null);

            int count = c.getCount();
            if (count > 0 && c.moveToFirst()) {
                result = new ScheduledTask[count];

                int i = 0;
                do {
                    // Position 6 holds sData and position 7 holds iState. The status from the
                    // column replaces whatever the JSON gave the task.
                    String data = c.getString(6);

                    // Reverses upsertSchedTask: Base64 decode with the same flag, then
                    // CodecUtils.xorKeystream in place, then parse as JSON. A decode or parse
                    // error in any row stops the whole loop.
                    byte[] buffer = Base64.decode(data.getBytes(), 2);

                    CodecUtils.xorKeystream(buffer, buffer.length);

                    String decodedData = new String(buffer);
                    JSONObject json = new JSONObject(decodedData);

                    ScheduledTask t = new ScheduledTask(json);
                    t.status = c.getInt(7);

                    result[i++] = t;

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Loads CDR rows in the half-open range [startTime, endTime) whose iType is one of the first
     * four hours entries.
     */
    public NetworkSample[] loadCdrStatistics(long startTime, long endTime, int[] hours) {
        NetworkSample[] result = new NetworkSample[0];
        Cursor c = null;

        StringBuilder idList = new StringBuilder();

        // As in maxCdrTimestamp, the loop is outside the try and needs at least four entries;
        // extras are ignored.
        for (int i = 0; i < 4; i++) {
            idList.append(hours[i]).append(",");
        }

        int len = idList.length();
        if (len > 1) {
            idList.setLength(len - 1);
        }

        String hoursList = idList.toString();

        String sql = "SELECT * FROM " + cdrTableName
                + " WHERE dtTs >= " + startTime
                + " AND dtTs < " + endTime
                + " AND iType IN  (" + hoursList + ")";
        try {
            c = database.rawQuery(sql, null);

            int count = c.getCount();
            if (count > 0 && c.moveToFirst()) {
                result = new NetworkSample[count];

                int i = 0;

                do {
                    // Positions 0 to 3 are dtTs, iType, iDir and iValue, passed to NetworkSample
                    // in that order.
                    long dtTs = c.getLong(0);
                    int iType = c.getInt(1);
                    int iDir = c.getInt(2);
                    int iValue = c.getInt(3);

                    NetworkSample n = new NetworkSample(dtTs, iType, iDir, iValue);

                    result[i++] = n;

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Builds a per-day histogram of iValue sums in [aStartTime, anEndTime) for one direction and a
     * set of iType values. Each element holds {bucket start, sum}. Returns an empty array when the
     * range covers no day, and null if an exception occurs before the buckets are allocated.
     */
    public long[][] loadCdrHistogram(long aStartTime, long anEndTime, int[] hours, int[] direction) {
        Cursor c = null;
        long[][] hist = null;

        try {
            StringBuilder query = new StringBuilder("select dtTs, iValue from " + cdrTableName + " where dtTs >= ? AND dtTs < ?");

            query.append(" AND iDir = ?");

            // hours must be non-empty. One value gives a plain equality, and several values give a
            // bracketed OR list.
            if (hours.length == 1) {
                query.append(" AND iType = ?");
            } else {
                query.append(" AND (iType = ?");

                for (int i = 1; i < hours.length; i++) {
                    query.append(" OR iType = ?");
                }

                query.append(")");
            }

            String sql = query.toString();

            // Three fixed arguments (start, end, direction) followed by one argument per hours
            // entry.
            String[] args = new String[3 + hours.length];

            args[0] = Long.toString(aStartTime);
            args[1] = Long.toString(anEndTime);

            int j = 2;

            // The loop runs only for i = 0, so only direction[0] is used.
            for (int i = 0; i <= 0; i++, j++) {
                args[j] = Integer.toString(direction[i]);
            }

            for (int i = 0; i < hours.length; i++, j++) {
                args[j] = Integer.toString(hours[i]);
            }

            // GregorianCalendar uses the default time zone. Adding DAY_OF_YEAR keeps the
            // wall-clock time, so a bucket spanning a daylight-saving change lasts 23 or 25 hours.
            Calendar tmp = new GregorianCalendar();

            tmp.setTimeInMillis(aStartTime);

            int days = 0;

            // Counts how many day steps from the start reach anEndTime. Example: start at midnight
            // and end three days later gives 3. An end one millisecond after the start still gives
            // 1, and an end at or before the start gives 0.
            while (tmp.getTimeInMillis() < anEndTime) {
                tmp.add(Calendar.DAY_OF_YEAR, 1);
                days++;
            }

            if (days < 0) {
                return hist;
            }

            hist = new long[days][2];

            tmp.setTimeInMillis(aStartTime); // Reset calendar

            // Each bucket starts one calendar day after the previous one, beginning at aStartTime.
            for (int i = 0; i < days; i++) {
                hist[i][0] = tmp.getTimeInMillis();
                tmp.add(Calendar.DAY_OF_YEAR, 1);
            }

            c = database.rawQuery(sql, args);

            if (c != null) {
                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            long ts = c.getLong(0);
                            long value = c.getLong(1);

                            // Linear search for the bucket containing ts. A row before the first
                            // bucket start matches nothing, but the query's dtTs >= aStartTime
                            // filter keeps such rows out.
                            for (int i = 0; i < days; i++) {
                                // The last bucket takes every row from its start on, since the
                                // query already stops at anEndTime. The other buckets take ts up
                                // to the next bucket's start, so a row exactly on a boundary lands
                                // in the bucket that starts there.
                                if (i == days - 1 && ts >= hist[i][0]) {
                                    hist[i][1] += value;
                                    break;
                                } else if (ts >= hist[i][0] && ts < hist[i + 1][0]) {
                                    hist[i][1] += value;
                                    break;
                                }
                            }

                        } while (c.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hist;
    }

    /**
     * Counts all connection tests with dtTs strictly after startTime, or returns 0 on failure.
     */
    public int countConnectTestsAfter(long startTime) {
        int count = 0;
        try {
            String countQuery = "select count(*) from ConnectTest where dtTs > ?";
            SQLiteStatement stmt = database.compileStatement(countQuery);

            stmt.bindLong(1, startTime);

            count = (int) stmt.simpleQueryForLong();

            stmt.close();
        } catch (SQLiteDoneException e) {
            // Do nothing here
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }

    /**
     * Appends a message and returns its row id, or -1 on failure. Numeric fields are bound as
     * text. msg.data must be non-null, since bindString rejects null.
     */
    public long insertTxMessage(PendingMessage msg) {
        try {
            txMessageInsert.bindString(1, Long.toString(msg.timestamp));
            txMessageInsert.bindString(2, Integer.toString(msg.attempts));
            txMessageInsert.bindString(3, Integer.toString(msg.type));
            txMessageInsert.bindString(4, msg.data);
            txMessageInsert.bindString(5, Integer.toString(msg.flags));
            txMessageInsert.bindString(6, Integer.toString(msg.mode));

            return txMessageInsert.executeInsert();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return -1;
    }

    /**
     * Appends one speed test result, then prunes the table to its configured size. Pruning runs
     * even when the insert failed.
     */
    public void insertSpeedtest(SpeedTestResult2 result) {
        try {
            speedtestInsert.bindString(1, String.valueOf(result.getRating()));
            speedtestInsert.bindString(2, String.valueOf(result.getSpeed()));
            speedtestInsert.bindString(3, result.getNetworkName());
            speedtestInsert.bindLong(4, result.getTimestamp());
            // The four min, avg, max and stddev columns each hold two values packed by
            // combineValue. Each second value must stay within [0, 100000) for loadSpeedtests to
            // recover both parts.
            speedtestInsert.bindDouble(5, combineValue(result.getMinHigh(), result.getMinLow()));
            speedtestInsert.bindDouble(6, combineValue(result.getAvgHigh(), result.getDownloadAvgLow()));
            speedtestInsert.bindDouble(7, combineValue(result.getPingDownloadSpeed(), result.getHttpPingMax()));
            speedtestInsert.bindDouble(8, combineValue(result.getPingUploadSpeed(), result.getStddevLow()));
            speedtestInsert.bindDouble(9, result.getLon());
            speedtestInsert.bindDouble(10, result.getLat());
            speedtestInsert.bindString(11, String.valueOf(result.getConnectionTypeLevel()));
            speedtestInsert.bindString(12, String.valueOf(result.getSpeedUpload()));
            speedtestInsert.bindString(13, result.getOperator());
            speedtestInsert.bindString(14, String.valueOf(result.getWebsiteSize()));
            speedtestInsert.bindString(15, String.valueOf(result.getWebsiteTime()));
            speedtestInsert.bindString(16, String.valueOf(result.getDownloadFeedback()));
            speedtestInsert.bindString(17, String.valueOf(result.getUploadFeedback()));
            speedtestInsert.bindString(18, String.valueOf(result.getPingFeedback()));
            speedtestInsert.bindString(19, result.getNetworkDetail());

            speedtestInsert.executeInsert();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        // Each insert can therefore trigger a prune. See pruneSpeedtest for the ten-row margin.
        pruneSpeedtest();
    }

    /**
     * Appends every stored ticket to tickets without clearing the list first, so calling it twice
     * duplicates entries.
     */
    public void loadFeedbackTickets(List<Incident> tickets) {
        Cursor c = null;

        try {
            c = query(feedbackTicketsTableName, null, null, null, null);

            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    Incident ticket = new Incident();

                    // Positions 0 to 6 follow the insert order used by saveFeedbackTickets.
                    ticket.setBegin(c.getLong(0));
                    ticket.setTicketId(c.getString(1));
                    ticket.setLatitude(c.getDouble(2));
                    ticket.setLongitude(c.getDouble(3));
                    ticket.setType(c.getInt(4));
                    ticket.setComment(c.getString(5));
                    ticket.setStatus(c.getInt(6));

                    tickets.add(ticket);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Replaces only the rows of kind 1 and leaves the typed rows written by saveTotalTrafficByType
     * in place. A null map does nothing.
     */
    public void saveTotalTraffic(TreeMap<Integer, TrafficTotals> result) {
        if (result != null) {
            try {
                database.beginTransaction();

                try {
                    database.delete(totalTrafficTableName, "iType = 1", null);

                    for (Map.Entry<Integer, TrafficTotals> entry : result.entrySet()) {
                        TrafficTotals val = entry.getValue();
                        // The day key is bound as text. As in saveQos, a failing row rolls back
                        // the whole replacement.
                        totalTrafficInsert.bindString(1, entry.getKey().toString());
                        totalTrafficInsert.bindLong(2, val.rxBytes);
                        totalTrafficInsert.bindLong(3, val.txBytes);
                        totalTrafficInsert.bindLong(4, val.rxPackets);
                        totalTrafficInsert.bindLong(5, val.txPackets);
                        totalTrafficInsert.bindLong(6, 1);
                        totalTrafficInsert.execute();
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    CoreMediator.logError(e);
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * Replaces the rows of one typed kind. Types 0 to 3 are stored as iType 2 to 5, which
     * loadTotalTraffic reads back. Any other type, or a null map, returns without changes.
     */
    public void saveTotalTrafficByType(TreeMap<Integer, TrafficTotals> result, int type) {
        if (result != null) {
            String typeId;
            // Case 2 relies on this initial 4 instead of assigning ttype itself.
            int ttype = 4;
            switch (type) {
                case 0:
                    ttype = 2;
                    typeId = "iType = 2";
                    break;
                case 1:
                    ttype = 3;
                    typeId = "iType = 3";
                    break;
                case 2:
                    typeId = "iType = 4";
                    break;
                case 3:
                    ttype = 5;
                    typeId = "iType = 5";
                    break;
                default:
                    return;
            }

            Iterator<Map.Entry<Integer, TrafficTotals>> iterator = result.entrySet().iterator();

            try {
                database.beginTransaction();

                try {
                    database.delete(totalTrafficTableName, typeId, null);

                    Map.Entry<Integer, TrafficTotals> entry;
                    TrafficTotals val;

                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        val = entry.getValue();
                        totalTrafficInsert.bindString(1, entry.getKey().toString());
                        totalTrafficInsert.bindLong(2, val.rxBytes);
                        totalTrafficInsert.bindLong(3, val.txBytes);
                        totalTrafficInsert.bindLong(4, val.rxPackets);
                        totalTrafficInsert.bindLong(5, val.txPackets);
                        totalTrafficInsert.bindLong(6, ttype);
                        totalTrafficInsert.execute();
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    CoreMediator.logError(e);
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * False both when the database failed to open and when it was opened read-only.
     */
    public boolean isWritable() {
        return database != null && !database.isReadOnly();
    }

    /**
     * Returns the number of Trace rows, or -1 when the shared statement is missing or the query
     * fails.
     */
    public int countTrace() {
        int count = -1;
        try {
            count = (int) countTraceStatement.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }

    /**
     * Replaces all feedback tickets in one transaction. A null ticket id or comment makes
     * bindString throw, which rolls back the delete too.
     */
    public void saveFeedbackTickets(List<Incident> tickets) {
        if (tickets != null) {
            Iterator<Incident> iterator = tickets.iterator();

            try {
                database.beginTransaction();

                try {
                    database.delete(feedbackTicketsTableName, null, null);

                    while (iterator.hasNext()) {
                        Incident ticket = iterator.next();
                        feedbackTicketInsert.bindLong(1, ticket.getBegin());
                        feedbackTicketInsert.bindString(2, ticket.getTicketId());
                        feedbackTicketInsert.bindDouble(3, ticket.getLatitude());
                        feedbackTicketInsert.bindDouble(4, ticket.getLongitude());
                        feedbackTicketInsert.bindLong(5, ticket.getType());
                        feedbackTicketInsert.bindString(6, ticket.getComment());
                        feedbackTicketInsert.bindLong(7, ticket.getStatus());
                        feedbackTicketInsert.execute();
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    CoreMediator.logError(e);
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * Clears selected tables. With a config, each group is cleared only when its reset flag is
     * true, and a missing flag counts as true. Without a config, a fixed set of tables is cleared.
     * Neither path touches TxMessages.
     */
    public void resetData() {
        ConfigStore config = CoreMediator.getConfig();
        if (config != null) {
            try {
                if (config.getBoolean("core.reset.apptraces", true)) {
                    deleteTable(tracesTableName);
                    deleteTable(traceEntriesTableName);
                    deleteTable(traceAggregationTableName);
                    deleteTable(totalTrafficTableName);
                    deleteTable(traceAppsTableName);
                }
                // The CDR table holds both kinds of data, so it is cleared when either the SMS or
                // the voice flag is set.
                if (config.getBoolean("core.reset.smsdata", true) || config.getBoolean("core.reset.voicedata", true)) {
                    deleteTable(cdrTableName);
                }
                if (config.getBoolean("core.reset.qostrace", true)) {
                    deleteTable(qosTableName);
                }
                if (config.getBoolean("core.reset.connectionsetup", true)) {
                    deleteTable(connectTestTableName);
                }
                if (config.getBoolean("core.reset.speedtesthistory", true)) {
                    deleteTable(speedtestTableName);
                }
                if (config.getBoolean("core.reset.scheduledtasks", true)) {
                    deleteTable(schedTasksTableName);
                }
                if (config.getBoolean("core.reset.feedbacktickets", true)) {
                    deleteTable(feedbackTicketsTableName);
                }
                if (config.getBoolean("core.reset.facetime", true)) {
                    deleteTable(facetimeTableName);
                }
                if (config.getBoolean("core.reset.signalstrength", true)) {
                    deleteTable(signalStrengthTableName);
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        } else {
            // Without a config, scheduled tasks and feedback tickets are kept, unlike the
            // default-flag path above.
            try {
                deleteTable(tracesTableName);
                deleteTable(traceEntriesTableName);
                deleteTable(traceAggregationTableName);
                deleteTable(totalTrafficTableName);
                deleteTable(traceAppsTableName);
                deleteTable(connectTestTableName);
                deleteTable(qosTableName);
                deleteTable(cdrTableName);
                deleteTable(speedtestTableName);
                deleteTable(signalStrengthTableName);
                deleteTable(facetimeTableName);
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }
    }

    /**
     * No try and no read-only check, so any delete error reaches the caller.
     */
    public void deleteSignalStrengthBefore(long time) {
        database.delete(signalStrengthTableName, "date < ?", new String[]{String.valueOf(time)});
    }

    /**
     * Appends rows without deleting old ones. A failing row is logged and skipped, and the
     * remaining rows are still committed.
     */
    public void saveSignalStrength(List<SignalEntity> entries) {
        try {
            database.beginTransaction();

            try {
                for (SignalEntity entry : entries) {
                    try {
                        signalStrengthInsert.bindLong(1, entry.getDate());
                        signalStrengthInsert.bindLong(2, entry.getNetworkType());
                        signalStrengthInsert.bindLong(3, entry.getStrength());
                        signalStrengthInsert.bindLong(4, entry.getCount());
                        signalStrengthInsert.executeInsert();
                    } catch (Exception e) {
                        CoreMediator.logError(e);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.logError(e);
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Has no try. When called from saveTraces, a failure is caught there and the transaction rolls
     * back.
     */
    public void clearTraces() {
        if (database != null && !database.isReadOnly()) {
            database.delete(tracesTableName, null, null);
            database.delete(traceEntriesTableName, null, null);
            database.delete(traceAggregationTableName, null, null);
        }
    }

    public void clearTraceApps() {
        deleteTable(traceAppsTableName);
    }

    public void clearTotalTraffic() {
        deleteTable(totalTrafficTableName);
    }

    public void clearFeedbackTickets() {
        deleteTable(feedbackTicketsTableName);
    }

    /**
     * Removes CDR rows of the main iType values listed in cdrMainTypesWhereClause.
     */
    public void clearCdrMainStatistics() {
        try {
            if (database != null && !database.isReadOnly()) {
                database.delete(cdrTableName, cdrMainTypesWhereClause, null);
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * Removes the CDR rows of types 3, 4, 14, 15 and 16, which is more types than
     * loadCdrSecondaryStatistics reads.
     */
    public void clearCdrSecondaryStatistics() {
        try {
            if (database != null && !database.isReadOnly()) {
                database.delete(cdrTableName, cdrSecondaryTypesWhereClause, null);
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    public void clearQos() {
        deleteTable(qosTableName);
    }

    public void clearSpeedtests() {
        deleteTable(speedtestTableName);
    }

    /**
     * Returns -1 when the shared statement is missing or the query fails.
     */
    public int getTxMessageCount() {
        int count = -1;
        try {
            count = (int) countTxMessages.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        return count;
    }

    // Removes messages created more than 30 days in the past or in the future.
    public int pruneTxMessages() {
        int count;
        try {
            long now = new Date().getTime();
            // 2592000000 ms is 30 × 86400000. If the second delete fails after the first
            // succeeded, the method still returns -1.
            count = database.delete(txMessagesTableName, "dtCreated < " + (now - 2592000000L), null);
            count += database.delete(txMessagesTableName, "dtCreated > " + (now + 2592000000L), null);
        } catch (Exception e) {
            CoreMediator.logError(e);
            count = -1;
        }
        return count;
    }

    /**
     * Returns every stored speed test, or an empty array on failure.
     */
    public SpeedTestResult2[] loadSpeedtests() {
        SpeedTestResult2[] result = new SpeedTestResult2[0];
        Cursor c = null;

        try {
            c = query(speedtestTableName, null, null, null, null);

            int count = c.getCount();
            if (count > 0) {
                result = new SpeedTestResult2[count];
                c.moveToFirst();

                // Newest rows end up first in the array
                int i = count - 1;
                do {
                    SpeedTestResult2 test = new SpeedTestResult2();
                    // Position 0 is the row id, so reading starts at 1. The order matches
                    // speedtestInsertQuery.
                    test.setRating(c.getInt(1));
                    test.setSpeed(c.getInt(2));
                    test.setNetworkName(c.getString(3));
                    test.setTimestamp(c.getLong(4));
                    // Each packed column is split back into the two values that insertSpeedtest
                    // combined, in the same order.
                    double[] min = splitValue(c.getDouble(5));
                    test.setMinHigh(min[0]);
                    test.setMinLow(min[1]);
                    double[] avg = splitValue(c.getDouble(6));
                    test.setAvgHigh(avg[0]);
                    test.setDownloadAvgLow(avg[1]);
                    double[] max = splitValue(c.getDouble(7));
                    test.setPingDownloadSpeed(max[0]);
                    test.setHttpPingMax(max[1]);
                    double[] stddev = splitValue(c.getDouble(8));
                    test.setPingUploadSpeed(stddev[0]);
                    test.setStddevLow(stddev[1]);
                    test.setLon(c.getDouble(9));
                    test.setLat(c.getDouble(10));
                    test.setConnectionTypeLevel(c.getInt(11));
                    test.setSpeedUpload(c.getInt(12));
                    test.setOperator(c.getString(13));
                    test.setWebsiteSize(c.getInt(14));
                    test.setWebsiteTime(c.getInt(15));
                    test.setDownloadFeedback(c.getInt(16));
                    test.setUploadFeedback(c.getInt(17));
                    test.setPingFeedback(c.getInt(18));
                    test.setNetworkDetail(c.getString(19));

                    result[i--] = test;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Reads only types 3 and 4 of the secondary group.
     */
    public NetworkSample[] loadCdrSecondaryStatistics() {
        return loadCdrStatisticsWhere("iType = 3 or iType = 4");
    }

    public NetworkSample[] loadCdrMainStatistics() {
        return loadCdrStatisticsWhere(cdrMainTypesWhereClause);
    }

    /**
     * Returns the matching CDR rows in reverse of the cursor order, as loadSpeedtests does.
     * Returns an empty array on failure.
     */
    private NetworkSample[] loadCdrStatisticsWhere(String whereClause) {
        NetworkSample[] result = new NetworkSample[0];
        Cursor c = null;

        try {
            c = query(cdrTableName, null, whereClause, null, null);

            int count = c.getCount();
            if (count > 0) {
                result = new NetworkSample[count];
                c.moveToFirst();

                // Filling from the end reverses the cursor order: the last row read goes to index
                // 0.
                int i = count - 1;
                do {
                    NetworkSample sample = new NetworkSample();
                    sample.setTimestamp(c.getLong(0));
                    sample.setRxPackets(c.getInt(1));
                    sample.setTxPackets(c.getInt(2));
                    sample.setCellId(c.getInt(3));

                    result[i--] = sample;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void clearConnectTests() {
        deleteTable(connectTestTableName);
    }

    /**
     * Both prune methods return the number of deleted rows, or -1 on failure.
     */
    public int pruneConnectTests() {
        return deleteOlderThanSixtyDays(connectTestTableName);
    }

    public int pruneCdrStatistics() {
        return deleteOlderThanSixtyDays(cdrTableName);
    }

    // Deletes rows whose dtTs lies before local midnight 60 days ago.
    private int deleteOlderThanSixtyDays(String table) {
        int count;
        try {
            long now = System.currentTimeMillis();
            // Shifts the current UTC time by the default zone's offset so that the day boundary
            // below falls on local midnight.
            long localNow = now + TimeZone.getDefault().getOffset(now);
            // Rounds down to the start of the local day, then steps back 60 × 86400000 =
            // 5184000000 ms. Example: with a +2 h offset at 10:00 UTC, localNow is 12:00, it
            // rounds down to 00:00, and the limit is that instant minus 60 days.
            long limit = localNow - localNow % 86400000L - 5184000000L;
            count = database.delete(table, "dtTs < ? ", new String[]{String.valueOf(limit)});
        } catch (Exception e) {
            CoreMediator.logError(e);
            count = -1;
        }
        return count;
    }

    /**
     * Rebuilds the per-uid counters saved by saveFacetime, one slot per FT row. Returns an empty
     * array when the table is empty or on failure.
     */
    public SparseArray<CellTrafficCounter> loadFacetime() {
        SparseArray<CellTrafficCounter> result = new SparseArray<>();
        Cursor c = null;

        try {
            c = query(facetimeTableName, null, null, null, null);

            if (c.moveToFirst()) {
                do {
                    int date = (int) c.getLong(0);
                    int starts = (int) c.getLong(1);
                    int duration = (int) c.getLong(2);
                    String cellId = c.getString(3);
                    int uid = (int) c.getLong(4);

                    // Rows are grouped by uid, and the cell id of the first row seen for a uid
                    // names its counter. Later rows add slots to that counter.
                    CellTrafficCounter counter = result.get(uid);
                    if (counter == null) {
                        counter = new CellTrafficCounter(cellId);
                        result.put(uid, counter);
                    }
                    // Arguments are date, duration, starts, while the columns are read as date,
                    // starts, duration.
                    counter.putSlot(date, duration, starts);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Compiled in openDatabase and null until it succeeds. Each statement is reused across calls
     * and keeps its bindings between executions, so every user rebinds all parameters before
     * executing.
     */
    private SQLiteStatement countTraceEntriesByUid;
    /**
     * These two are public, so code outside this class can bind and execute them directly.
     */
    public SQLiteStatement traceEntryInsert;
    public SQLiteStatement traceAggregationInsert;
    private SQLiteStatement countTraceStatement;
    private SQLiteStatement traceInsert;
    private SQLiteStatement selectTracePackageName;
    private SQLiteStatement selectTraceAppName;
    private SQLiteStatement selectTraceFlags;
    private SQLiteStatement selectTraceUid;
    private SQLiteStatement countSpeedtest;
    private SQLiteStatement speedtestInsert;
    private SQLiteStatement countTxMessages;
    private SQLiteStatement txMessageInsert;
    private SQLiteStatement connectTestInsert;
    private SQLiteStatement qosInsert;
    private SQLiteStatement totalTrafficInsert;
    private SQLiteStatement traceAppInsert;
    private SQLiteStatement feedbackTicketInsert;
    private SQLiteStatement signalStrengthInsert;
    private SQLiteStatement facetimeInsert;
}
