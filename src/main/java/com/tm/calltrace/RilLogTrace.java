package com.tm.calltrace;

import android.content.Context;
import android.util.Base64;

import com.config.ConfigReader;
import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RilLog monitoring for alerting, connect time and call fail causes.
 */
public final class RilLogTrace {
    /**
     * Command executed in normal mode, its output is scanned for RIL log lines
     */
    public static final String shellCommand = new String(Base64.decode(new byte[]{(byte) 0x62, (byte) 0x47, (byte)
            0x39, (byte) 0x6E, (byte) 0x59, (byte) 0x32, (byte) 0x46, (byte) 0x30, (byte) 0x49, (byte) 0x43, (byte) 0x31,
            (byte) 0x32, (byte) 0x49, (byte) 0x48, (byte) 0x52, (byte) 0x70, (byte) 0x62, (byte) 0x57, (byte) 0x55,
            (byte) 0x67, (byte) 0x4C, (byte) 0x57, (byte) 0x51, (byte) 0x67, (byte) 0x4C, (byte) 0x57, (byte) 0x49,
            (byte) 0x67, (byte) 0x63, (byte) 0x6D, (byte) 0x46, (byte) 0x6B, (byte) 0x61, (byte) 0x57, (byte) 0x38,
            (byte) 0x3D}, Base64.NO_WRAP));
    private static RilLogTrace instance = null;
    /**
     * Maps the map type (0 alerting, 1 connect, 2 disconnect, 3 fail cause) to its timestamp map
     */
    @SuppressWarnings("rawtypes")
    protected HashMap timestampMaps;
    /**
     * Maps from time when the alerting was updated to alerting timestamp
     */
    private HashMap alertingTimestamps;
    /**
     * Map from time when the connect time was updated to connect time
     */
    private HashMap connectTimestamps;
    /**
     * Last millisecond a new alerting time was detected
     */
    protected long lastAlertingTime;
    /**
     * Map from time when the disconnect cause was set to the actual disconnect cause
     */
    private HashMap disconnectCauses;
    /**
     * Last millisecond a new disconnect cause was detected
     */
    protected long lastDisconnectTime;
    /**
     * Map from time when the fail cause was set to the actual fail cause
     */
    private HashMap failCauses;
    /**
     * Last millisecond a new connect time was detected
     */
    protected long lastConnectTime;
    /**
     * Last millisecond a fail cause event was detected
     */
    protected long lastFailCauseTime;
    /**
     * Temporary variable storing the last timestamp when new data was appended
     */
    protected long lastAppendTime;
    /**
     * Synchronization object of the instance lock
     */
    private static final Object instanceLock = new Object();
    /**
     * Test mode: load the RIL log from JSON
     */
    private static final int TEST_MODE = 2;
    /**
     * Normal mode: read the log from the command output
     */
    private static final int NORMAL_MODE = 1;
    /**
     * Current polling mode
     */
    private int mode;

    private RilLogTrace() {
        long ts = PrefStore.getLastRilLogAppend();

        // -1 means no append was ever stored. Starting from now keeps older log lines out of the
        // first report.
        if (ts == -1) {
            ts = System.currentTimeMillis();
        }

        this.alertingTimestamps = new HashMap();
        this.connectTimestamps = new HashMap();
        this.disconnectCauses = new HashMap();
        this.failCauses = new HashMap();
        this.lastAppendTime = ts;
        this.lastAlertingTime = ts;
        this.lastConnectTime = ts;
        this.lastDisconnectTime = ts;
        this.lastFailCauseTime = ts;
        // Keys 0 to 3 must match the switch cases in snapshot and logMaps. A key without a case is
        // skipped there.
        this.timestampMaps = new HashMap(4);
        this.timestampMaps.put(0, this.alertingTimestamps);
        this.timestampMaps.put(1, this.connectTimestamps);
        this.timestampMaps.put(2, this.disconnectCauses);
        this.timestampMaps.put(3, this.failCauses);
    }

    public static RilLogTrace getInstance() {
        RilLogTrace result;

        RilLogTrace current = instance;

        // The unlocked check serves the common case. The second check inside the lock keeps two
        // racing callers from both constructing an instance.
        if (current != null) {
            result = instance;
        } else {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new RilLogTrace();
                }
            }

            result = instance;
        }
        return result;
    }

    /**
     * Returns null for a null array. Elements that getString rejects are left out, so the list can
     * be shorter than the array.
     */
    private static ArrayList toStringList(JSONArray jsonArray) {
        ArrayList resultList = null;

        if (jsonArray != null) {
            resultList = new ArrayList();

            for (int i = 0; i < jsonArray.length(); ++i) {
                String element = null;
                try {
                    element = jsonArray.getString(i);
                    resultList.add(element);
                } catch (JSONException e) {
                }
            }
        }

        return resultList;
    }

    /**
     * Parses a timestamp with the following format: MM-dd HH:mm:ss.mmm
     *
     * @param timestamp Timestamp to parse
     *
     * @return Date or null if parsing was not possible
     */
    private static Date parseTimestamp(String timestamp) {
        Date result = null;
        // ^ matches at any line start. The pattern needs at least
        // one character after the three millisecond digits, so a bare timestamp does not match.
        // The log line has no year, so the year comes from the current clock through new Date();
        // the clock's milliseconds give way to the line's.
        Pattern pattern = Pattern.compile(
                "^(\\d{2})\\-(\\d{2})\\s+(\\d{2})\\:(\\d{2})\\:(\\d{2})\\.(\\d{3}).+", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(timestamp);
        if (matcher.find()) {
            result = new Date();
            // The log month is 1-based and Date months are 0-based, so "03" becomes 2.
            result.setMonth(Integer.valueOf(matcher.group(1)) - 1);
            result.setDate(Integer.valueOf(matcher.group(2)));
            result.setHours(Integer.valueOf(matcher.group(3)));
            result.setMinutes(Integer.valueOf(matcher.group(4)));
            result.setSeconds(Integer.valueOf(matcher.group(5)));
            Long millis = Long.valueOf(matcher.group(6));
            result.setTime(result.getTime() / 1000 * 1000 + millis);
        }

        return result;
    }

    /**
     * Filters all timestamp keys within the measurement duration window
     *
     * @param inputMap
     *            Input timestamp map
     * @param startTime
     *            First log timestamp
     * @param endTime
     *            Last log timestamp
     *
     * @return Filtered set of timestamps inside the window
     */
    private static Set keysInWindow(HashMap inputMap, long startTime, long endTime) {
        Set keySet = new HashSet();
        for (Object element : inputMap.keySet()) {
            Long ts = (Long) element;
            // The window reaches 2 s before the start and 5 s after the end, both ends inclusive.
            // For example, start 10000 and end 20000 keep keys from 8000 to 25000.
            if (startTime - 2000L <= ts && ts <= endTime + 5000L) {
                keySet.add(ts);
            }
        }
        return keySet;
    }

    /**
     * Finds every line of the text containing the parameter tag and adds it to the parameter list
     *
     * @param tag Filter tag
     * @param text
     *            Command output
     * @param list Result string list
     */
    private static void collectLines(String tag, String text, List list) {
        if (text != null) {
            try {
                int lastTagPosition = 0;

                // The search resumes one character past each hit, so every occurrence is visited.
                // A line holding the tag twice is added twice.
                while ((lastTagPosition = text.indexOf(tag, lastTagPosition)) >= 0) {

                    // Find start and end of message
                    int lineEnd = text.indexOf("\n", lastTagPosition);
                    int lineStart = text.lastIndexOf("\n", lastTagPosition);
                    // A tag on the first line, with no newline before it, is skipped. So is a tag
                    // on a last line without a trailing newline.
                    if ((lineStart >= 0) && (lineEnd >= 0) && (lineStart < lineEnd)) {
                        String line = text.substring(lineStart + 1, lineEnd);
                        list.add(line);
                    }
                    lastTagPosition++;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the polling mode.
     */
    public final void setMode(int newMode) {
        // Mode defaults to 0. pollLog does nothing until this is set to 1 or 2.
        this.mode = newMode;
    }

    /**
     * Process log lines and add timestamp-value pairs to buffer.
     *
     * @param logTimes
     *            Lists of alerting, connect, disconnect and fail cause lines
     */
    private void processParsedEntries(ArrayList logTimes) {
        // The list must hold exactly four entries, in the order alerting, connect, disconnect,
        // fail cause. Any other size is ignored without processing.
        if (logTimes.size() == 4) {

            ArrayList alertingLines = (ArrayList) logTimes.get(0);
            for (String rilLogLine : (ArrayList<String>) alertingLines) {
                Date logTime = parseTimestamp(rilLogLine);
                if (logTime != null) {
                    Long logTimeInMs = logTime.getTime();
                    // Only lines at or after the last append are kept. Polling re-reads the same
                    // log, so older lines were either already appended or predate this instance. A
                    // line seen again maps to the same key and overwrites its earlier entry
                    // instead of duplicating it.
                    if (logTimeInMs >= this.lastAppendTime) {
                        this.alertingTimestamps.put(logTimeInMs, logTimeInMs.toString());
                        this.lastAlertingTime = logTimeInMs;
                    }
                }
            }

            // Add connect times
            ArrayList connectLines = (ArrayList) logTimes.get(1);
            for (String rilLogLine : (ArrayList<String>) connectLines) {
                Date logTime = parseTimestamp(rilLogLine);
                if (logTime != null) {
                    Long logTimeInMs = logTime.getTime();
                    if (logTimeInMs >= this.lastAppendTime) {
                        this.connectTimestamps.put(logTimeInMs, logTimeInMs.toString());
                        this.lastConnectTime = logTimeInMs;
                        new StringBuilder("NEW process_connect_time: occurance ts : ")
                                .append(DateFormatter.format(logTimeInMs)).append(" >= ")
                                .append(DateFormatter.format(this.lastAppendTime)).append(" = ts last append");
                    } else {
                        new StringBuilder("NEW process_connect_time: occurance ts : ")
                                .append(DateFormatter.format(logTimeInMs)).append(" < ")
                                .append(DateFormatter.format(this.lastAppendTime)).append(" = ts last append");
                    }
                }
            }

            ArrayList disconnectLines = (ArrayList) logTimes.get(2);
            this.processCallDisconnects(disconnectLines);

            // Add fail causes
            ArrayList failCauseLines = (ArrayList) logTimes.get(3);
            this.processFailCauses(failCauseLines);
        }
    }

    /**
     * Parse disconnect causes.
     *
     * @param logLine
     *            Log message entry
     *
     * @return Cause or null
     */
    private static String parseDisconnectResult(String logLine) {
        String result = null;

        // Captures the rest of the line after "onDisconnect: ".
        Pattern pattern = Pattern.compile("onDisconnect\\:\\s(.+)", 8);
        Matcher matcher = pattern.matcher(logLine);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Parse disconnect causes lines and add occurring disconnects to list
     *
     * @param disconnectStringLines
     *            Buffered log lines
     */
    private void processCallDisconnects(ArrayList disconnectStringLines) {
        for (String logLine : (ArrayList<String>) disconnectStringLines) {
            Date parsedDate = parseTimestamp(logLine);
            if (parsedDate != null) {
                Long logTime = parsedDate.getTime();
                if (logTime >= this.lastAppendTime) {
                    // The stored cause is null when the line has no "onDisconnect: " text.
                    // buildLogString then leaves that entry out.
                    disconnectCauses.put(logTime, parseDisconnectResult(logLine));
                    this.lastDisconnectTime = logTime;
                    new StringBuilder("NEW process_call_disconnect: occurance ts : ")
                            .append(DateFormatter.format(logTime)).append(" >= ")
                            .append(DateFormatter.format(this.lastAppendTime)).append(" = ts last append")
                            .append("; Result: ").append(parseDisconnectResult(logLine));
                } else {
                    new StringBuilder("NEW process_call_disconnect: occurance ts : ")
                            .append(DateFormatter.format(logTime)).append(" < ")
                            .append(DateFormatter.format(this.lastAppendTime)).append(" = ts last append").append("; Result: ")
                            .append(parseDisconnectResult(logLine));
                }
            }
        }
    }

    /**
     * Parse fail cause lines and add occurring fail causes to list
     *
     * @param rilLogLines
     *            Buffered log lines
     */
    private void processFailCauses(ArrayList rilLogLines) {
        for (String failCauseLine : (ArrayList<String>) rilLogLines) {
            Date parsedDate = parseTimestamp(failCauseLine);
            if (parsedDate != null) {
                Long logTime = parsedDate.getTime();

                if (logTime >= this.lastAppendTime) {

                    // Captures the braced part that follows "< LAST_CALL_FAIL_CAUSE". When it is
                    // absent a null is stored, and buildLogString skips it.
                    Matcher matcher = Pattern.compile(
                            "\\<\\sLAST_CALL_FAIL_CAUSE\\s(\\{.+\\})", 8).matcher(
                            failCauseLine);
                    String result = null;
                    if (matcher.find()) {
                        result = matcher.group(1);
                    }

                    this.failCauses.put(logTime, result);
                    this.lastFailCauseTime = logTime;
                }
            }
        }
    }

    /**
     * Load RIL log stored as debug JSON and process its lines
     */
    private String loadRilLogJson() {
        String result = null;
        Context context = CoreMediator.getContext();

        if (context != null) {
            try {
                String logJsonText = ConfigReader.readRilLog(context);
                if (logJsonText != null) {
                    // getJSONArray throws when any of the four keys is missing. The whole load is
                    // then logged, nothing is processed, and null is returned.
                    JSONObject logJson = new JSONObject(logJsonText);
                    ArrayList connectTimeLines = toStringList(logJson.getJSONArray("connect-time"));
                    ArrayList callFailCauseLines = toStringList(logJson.getJSONArray("call-fail-cause"));
                    ArrayList disconnectCauseLines = toStringList(logJson.getJSONArray("disconnect-cause"));
                    ArrayList alertingTimeLines = toStringList(logJson.getJSONArray("alerting-time"));
                    ArrayList logTimes = new ArrayList(4);
                    logTimes.add(alertingTimeLines);
                    logTimes.add(connectTimeLines);
                    logTimes.add(disconnectCauseLines);
                    logTimes.add(callFailCauseLines);
                    this.processParsedEntries(logTimes);
                    // The raw JSON text is returned only after its lines were processed.
                    result = logJsonText;
                }
            } catch (Exception e) {
                CoreMediator.logError(e);
            }
        }

        return result;
    }

    /**
     * Method to output the log
     */
    private String buildLogString() {
        StringBuilder result = new StringBuilder();
        Iterator iterator;

        if (this.alertingTimestamps != null) {
            iterator = this.alertingTimestamps.keySet().iterator();
            while (iterator.hasNext()) {
                result.append("rat{" + CodecUtils.formatTimestamp(((Long) iterator.next()).longValue())
                        + "}");
            }
            this.alertingTimestamps.clear();
        }

        if (this.connectTimestamps != null) {
            iterator = this.connectTimestamps.keySet().iterator();
            while (iterator.hasNext()) {
                result.append("rct{" + CodecUtils.formatTimestamp(((Long) iterator.next()).longValue())
                        + "}");
            }
            this.connectTimestamps.clear();
        }

        if (this.disconnectCauses != null) {
            Iterator iterator1 = this.disconnectCauses.keySet().iterator();
            while (iterator1.hasNext()) {
                Long ts = (Long) iterator1.next();
                String cause = (String) this.disconnectCauses.get(ts);
                if (cause != null) {
                    // Braces are removed from the cause so that it cannot close or nest the
                    // rdc{...} frame early.
                    result.append("rdc{" + CodecUtils.formatTimestamp(ts.longValue()) + "|"
                            + cause.replace("{", "").replace("}", "") + "}");
                }
            }
            this.disconnectCauses.clear();
        }

        if (this.failCauses != null) {
            Iterator iterator2 = this.failCauses.keySet().iterator();
            while (iterator2.hasNext()) {
                Long ts = (Long) iterator2.next();
                String cause = (String) this.failCauses.get(ts);
                if (cause != null) {
                    // Braces are removed for the same reason here. The fail cause is captured
                    // including its own braces.
                    result.append("rfc{"
                            + CodecUtils.formatTimestamp(ts.longValue())
                            + "|"
                            + cause.replace("{", "")
                            .replace("}", "")
                            + "}");
                }
            }
            this.failCauses.clear();
        }

        return result.toString();
    }

    /**
     * Add Rril log statistics to the current call trace measurement
     *
     * @param startTime
     *            Measurement start timestamp
     * @param endTime
     *            Measurement end timestamp
     */
    public final QosEventReport snapshot(long startTime, long endTime) {
        ArrayList alertingTimes = new ArrayList();
        ArrayList connectTimes = new ArrayList();
        HashMap disconnectCauseMap = new HashMap();
        HashMap failCauseMap = new HashMap();

        for (Object key : this.timestampMaps.keySet()) {
            int mapType = (Integer) key;
            HashMap timestampMap = (HashMap) this.timestampMaps.get(mapType);
            Set windowKeys = keysInWindow(timestampMap, startTime, endTime);
            switch (mapType) {
            case 0:
                for (Object windowKey : windowKeys) {
                    alertingTimes.add(windowKey);
                }
                break;
            case 1:
                for (Object windowKey2 : windowKeys) {
                    connectTimes.add(windowKey2);
                }
                break;
            case 2:
                for (Object windowKey3 : windowKeys) {
                    disconnectCauseMap.put(windowKey3, timestampMap.get(windowKey3));
                }
                break;
            case 3:
                for (Object windowKey4 : windowKeys) {
                    failCauseMap.put(windowKey4, timestampMap.get(windowKey4));
                }
                break;
            default:
            }
        }

        return new QosEventReport(alertingTimes, connectTimes, disconnectCauseMap,
                failCauseMap);
    }

    /**
     * Appends the actual logs to the data string.
     *
     * @param dataString
     *            Data string
     * @param ts
     *            Current timestamp
     */
    public final void appendLog(StringBuilder dataString, long ts) {
        // buildLogString must run before lastAppendTime moves forward. Lines between the old and
        // new value were already collected into the maps.
        dataString.append("RLT{" + this.buildLogString() + "}");
        this.lastAppendTime = ts;
        // Storing the time lets a new instance, for example after a restart, resume from it in the
        // constructor.
        PrefStore.setLastRilLogAppend(ts);
        String timeLog = DateFormatter.format(ts);
    }

    /**
     * Executes the command and collects the latest RIL log lines from its output.
     */
    public final String pollLog() {
        String debugLogText = null;

        // TEST_MODE?
        if (this.mode == TEST_MODE) {
            debugLogText = this.loadRilLogJson();
            // NORMAL?
        } else if (this.mode == NORMAL_MODE && CoreMediator.getInstance().isConnected()) {
            ArrayList causeLines = new ArrayList();
            ArrayList disconnectLines = new ArrayList();
            ArrayList connectTimeLines = new ArrayList();
            ArrayList alertingLines = new ArrayList();

            try {
                // Execute command
                Process process = Runtime.getRuntime().exec(shellCommand);

                // Get output buffer
                BufferedInputStream bufferedInputStream = new BufferedInputStream(process.getInputStream());
                // The whole command output is buffered in memory in 100-byte reads. read returns
                // -1 at end of stream, which ends the loop.
                byte[] inputBuffer = new byte[100];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                int bytesRead;

                // Read command output
                while ((bytesRead = bufferedInputStream.read(inputBuffer)) > 0) {
                    byteStream.write(inputBuffer, 0, bytesRead);
                }

                // Fetch console output
                String outputText = byteStream.toString();

                // Close streams
                bufferedInputStream.close();
                byteStream.close();

                // Get fail cause and disconnect lines
                collectLines("< LAST_CALL_FAIL_CAUSE", outputText, causeLines);
                collectLines("onDisconnect:", outputText, disconnectLines);
                collectLines("connectTime=", outputText, connectTimeLines);
                collectLines(",ALERTING,", outputText, alertingLines);
            } catch (OutOfMemoryError e) {
                CoreMediator.logError(new Exception(e.getMessage(), e.getCause()));
            } catch (Exception e) {
                CoreMediator.logError(e);
            }

            // Process log lines
            ArrayList logTimes = new ArrayList(4);
            logTimes.add(alertingLines);
            logTimes.add(connectTimeLines);
            logTimes.add(disconnectLines);
            logTimes.add(causeLines);
            this.processParsedEntries(logTimes);
        }

        return debugLogText;
    }

    /**
     * Debug logs
     */
    public final void logMaps() {
        // Builds one summary per map, giving its size and each timestamp with its value.
        for (Object key : this.timestampMaps.keySet()) {
            int mapType = (Integer) key;
            HashMap timestampMap = (HashMap) this.timestampMaps.get(mapType);
            String logString = "";

            switch (mapType) {
            case 0:
                logString = "RilLogAlertingTimestamps: ";
                break;
            case 1:
                logString = "RilLogConnectTimestamps: ";
                break;
            case 2:
                logString = "RilLogDisconnectCauses: ";
                break;
            case 3:
                logString = "RilLogFailCauses: ";
                break;
            default:
                break;
            }

            // Dump lines
            StringBuilder allLinesText = new StringBuilder();
            allLinesText.append(logString).append("(").append(timestampMap.size()).append(")");

            for (Object key2 : timestampMap.keySet()) {
                Long ts = (Long) key2;
                allLinesText.append("Timestamp: ").append(DateFormatter.format(ts)).append(" Value: ")
                        .append((String) timestampMap.get(ts));
            }
        }
    }
}
