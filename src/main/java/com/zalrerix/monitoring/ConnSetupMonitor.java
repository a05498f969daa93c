/*
 * Runs periodic connection-setup tests and stores a report of each one. checkConnection decides
 * whether a test is due from the elapsed time, a scheduled task's interval, a preference and
 * feature flags. If the device is in service and on Wi-Fi or mobile data, it starts
 * signal-strength listening, optional GPS updates and an HttpTestTask on a new thread; otherwise
 * it reports at once with an empty SpeedTestResult. sendConnSetup builds the conn{...} text from
 * the state checkConnection saved in the fields plus fresh telephony, location, Wi-Fi and battery
 * readings, stores it under ConnSetups, stops listening and inserts a ConnectionInfo row.
 * SignalStrengthListener and GpsStopRunnable read and write this object's package-private fields.
 */
package com.zalrerix.monitoring;

import android.location.Location;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import com.dalvetix.HttpTestTask;
import com.dalvetix.SpeedTestResult;
import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.database.StatsDao;
import com.tm.mobility.LocationTracker2;
import com.tm.network.WifiProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.records.FeatureFlags;
import com.tm.schedule.TaskSnapshot;

public final class ConnSetupMonitor implements StatusSource
{
    /**
     * Wall-clock time of the last report inserted into the database; it is set only when a
     * StatsDao was available.
     */
    long lastSendTime;
    /**
     * Gap between the last two tests as measured by startTime; it is reported together with
     * uptimeInterval as tt{interval|uptimeInterval}.
     */
    long interval;
    /**
     * The same gap measured on SystemClock.uptimeMillis, which does not advance during deep sleep.
     */
    long uptimeInterval;
    /**
     * startTime of the last test that ran.
     */
    long lastEventTime;
    long lastUptime;
    /**
     * Wall-clock time of the last test; used for the env timestamp and for the task lookup in
     * sendConnSetup.
     */
    long timestamp;
    /**
     * 1 or 0 flags captured by checkConnection; sendConnSetup reuses them for its task lookup but
     * re-reads the live network state for connectionType.
     */
    int wifiConnected;
    int mobileConnected;
    int roaming;
    /**
     * State at test time: 0 for Wi-Fi, 1 for mobile (mobile wins if both are up), 2 for neither,
     * and -1 when the service state is STATE_OUT_OF_SERVICE (1).
     */
    int connState;
    /**
     * Same encoding as connState, but taken when the report is built, so the two can differ if the
     * network changed during the test.
     */
    int connectionType;
    /**
     * Service state from the engine at test time, 0 when none is available; sendConnSetup reads it
     * as well.
     */
    int serviceState;
    LocationTracker2 locationTracker;
    /**
     * Latest reading written by SignalStrengthListener; it stays null until the first callback,
     * and while null the report's signal fields are skipped.
     */
    SignalStrength signalStrength;
    int signalLevel;
    /**
     * Set only at the end of checkConnection, so it is null while that method runs.
     */
    String target;
    private final PhoneStateListener phoneStateListener;
    /**
     * Built once, so a later config change to the test URL does not reach getDescription, although
     * each test reads the URL afresh.
     */
    private final String urlHeader;

    /**
     * Seeds lastEventTime and lastUptime 1,800,000 ms (30 minutes) back. With the default one-hour
     * interval, the first test can therefore run 30 minutes after construction rather than an
     * hour.
     */
    public ConnSetupMonitor()
    {
        signalStrength = null;
        signalLevel = 0;
        target = null;
        phoneStateListener = new SignalStrengthListener(this);
        lastEventTime = SystemClock.elapsedRealtime() - 1800000L;
        lastUptime = SystemClock.uptimeMillis() - 1800000L;
        // The result has the form v{10}url{...}, with the test URL configured at construction time
        // inside.
        urlHeader = (new StringBuilder("v{")).append(10).append("}url{").append(getTestUrl()).append("}").toString();
    }

    // The mobile task takes precedence over the Wi-Fi task.
    private static TaskSnapshot findConnectionTask(long time, int mobileConnected, int wifiConnected)
    {
        // With neither flag set the result stays null; a lookup result that is not a TaskSnapshot
        // also becomes null.
        TaskSnapshot result = null;
        if(wifiConnected > 0) result =  (CoreMediator.instance.trafficCounter.getWeekTaskAt(time) instanceof TaskSnapshot ? (TaskSnapshot)CoreMediator.instance.trafficCounter.getWeekTaskAt(time) : null);
        if(mobileConnected > 0) result = (CoreMediator.instance.trafficCounter.getMainTaskAt(time) instanceof TaskSnapshot ? (TaskSnapshot)CoreMediator.instance.trafficCounter.getMainTaskAt(time) : null);
        return result;
    }

    /**
     * Read on every call, so each test uses the URL configured at that moment.
     */
    private static String getTestUrl()
    {
        return CoreMediator.getConfig().getString("core.conntest.url", "http://www.google.com/favicon.ico");
    }

    /**
     * startTime must be on the same clock as the SystemClock.elapsedRealtime value that
     * lastEventTime was seeded from, since only their difference is used. The network and roaming
     * flags are recorded on every call, even when no test is due.
     */
    public final void checkConnection(long startTime, String target)
    {
        // Cleared first so that a report sent synchronously from the no-service branch carries no
        // tg{} segment; the new target is stored only on exit.
        this.target = null;
        long time_diff = startTime - lastEventTime;
        long time = System.currentTimeMillis();
        wifiConnected = NetworkUtils.isWifiConnected() ? 1 : 0;
        mobileConnected = NetworkUtils.isMobileNetworkConnected() ? 1 : 0;
        roaming = CoreMediator.isRoaming() ? 1 : 0;
        TaskSnapshot task = findConnectionTask(time, mobileConnected, wifiConnected);
        // Default spacing is 3,600,000 ms (one hour); an active task for the current network
        // replaces it with the task's timestamp field.
        long TEST_INTERVAL = 0x36ee80L;
        if(task != null && task.active)
            TEST_INTERVAL = task.timestamp;
        // A test is due only when the gap reaches that interval and connection testing is enabled
        // in preferences; otherwise only the flags and target change.
        if(time_diff >= TEST_INTERVAL && PrefStore.isConnectTest())
        {
            // Both clocks are advanced together so the next interval and uptimeInterval measure
            // the same span.
            lastEventTime = startTime;
            interval = time_diff;
            long uptime = SystemClock.uptimeMillis();
            uptimeInterval = uptime - lastUptime;
            lastUptime = uptime;
            timestamp = time;
            ServiceState serviceStateReq = CoreMediator.instance.engine.getCurrentServiceState();
            // Defaults to 0 (STATE_IN_SERVICE) when the engine has no service state.
            int serviceState = 0;
            if(serviceStateReq != null)
                serviceState = serviceStateReq.getState();
            this.serviceState = serviceState;
            connState = 2;
            // TEST is narrowed by the feature flag of each active network; when both networks are
            // up, both flags must allow the test.
            boolean TEST = true;
            if(wifiConnected > 0)
            {
                TEST = TEST & FeatureFlags.isConntestWifi();
                connState = 0;
            }
            if(mobileConnected > 0)
            {
                TEST = TEST & FeatureFlags.isConntestMobile();
                connState = 1;
            }
            if(serviceState == 1)
                connState = -1;
            // The roaming flag is consulted only when roaming without Wi-Fi. For example, mobile
            // plus roaming needs the mobile and roaming flags, while Wi-Fi plus roaming needs only
            // the Wi-Fi flag.
            if(wifiConnected <= 0 && roaming > 0 ? TEST & FeatureFlags.isConntestRoam() : TEST)
            {
                // A live test needs service state 0 and a connection. Otherwise, including out of
                // service or no network, a report with an empty result is written at once.
                if(serviceState == 0 && (wifiConnected > 0 || mobileConnected > 0))
                {
                    // Drops any pending engine-handler messages with code 322 before a new test
                    // starts.
                    CoreMediator.instance.engine.handler.removeMessages(322);
                    TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();
                    // sendConnSetup unregisters it, so signal readings are collected only between
                    // test start and report.
                    if(telephonyManager != null)
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    // Looked up again with the current time; a paused task turns on GPS updates,
                    // which GpsStopRunnable stops 20 seconds later.
                    TaskSnapshot task2 = findConnectionTask(System.currentTimeMillis(), mobileConnected, wifiConnected);
                    if(task2 != null ? task2.paused : false)
                    {
                        if(locationTracker == null)
                            locationTracker = new LocationTracker2(CoreMediator.getContext());
                        locationTracker.requestUpdates("gps");
                        GpsStopRunnable gpsStop = new GpsStopRunnable(this);
                        CoreMediator.instance.engine.handler.postDelayed(gpsStop, 20000L);
                    }
                    // The test runs on its own thread and is given the engine handler; no report
                    // for it is written in this method.
                    HttpTestTask test = new HttpTestTask(CoreMediator.instance.engine.handler, getTestUrl());
                    (new Thread(test)).start();
                } else
                {
                    sendConnSetup(new SpeedTestResult());
                }
            }
        }
        this.target = target;
    }

    /**
     * Builds and stores the report for the last test, using the fields checkConnection saved plus
     * readings taken now. Any exception ends the method at that step and is only passed to
     * CoreMediator.logError.
     */
    public final void sendConnSetup(SpeedTestResult result)
    {
        try
        {
            StringBuilder message = new StringBuilder();
            ConnectionInfo connInfo = null;
            int version = 1;
            boolean wifiConnected = NetworkUtils.isWifiConnected();
            boolean mobileConnected = NetworkUtils.isMobileNetworkConnected();
            connectionType = 2;
            if(wifiConnected)
                connectionType = 0;
            if(mobileConnected)
                connectionType = 1;
            if(serviceState == 1)
                connectionType = -1;
            message.append("conn{");
            // The message starts as conn{v{1} followed by the SpeedTestResult's own report text.
            message.append((new StringBuilder()).append("v{").append(version).append("}").append(result.getReport()).toString());
            CellLocation cellLocation = null;
            CellInfo cellInfo = new CellInfo();
            // Location values default to -1, 0 or the empty string and keep those values when no
            // recent location is available.
            double gpsLatitude = -1D;
            double gpsLongitude = -1D;
            float gpsAccuracy = -1F;
            long totalBytes = 0L;
            int accuracy = -1;
            String provider = "";
            int speed = -1;
            int bearing = -1;
            long networkSetupId = 0L;
            String networkName = "";
            int signal = 0;
            int networkType = 0;
            TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();
            if(telephonyManager != null)
            {
                networkName = telephonyManager.getNetworkOperator();
                if(FeatureFlags.isLocationCell())
                {
                    cellLocation = CoreMediator.getCellLocation(telephonyManager);
                    cellInfo.update(cellLocation);
                }
                Location location = null;
                if(FeatureFlags.isLocationWifi() || FeatureFlags.isLocationGps())
                    location = CoreMediator.getLastLocation();
                // Only locations younger than two minutes are reported.
                if(location != null && System.currentTimeMillis() - location.getTime() < 120000L)
                {
                    gpsLatitude = location.getLatitude();
                    gpsLongitude = location.getLongitude();
                    gpsAccuracy = location.getAccuracy();
                    // totalBytes carries latitude and longitude packed by
                    // CodecUtils.packMicroPair; networkSetupId below carries speed and bearing
                    // packed by packInts, with -1 for each one that is missing.
                    totalBytes = CodecUtils.packMicroPair(gpsLatitude, gpsLongitude);
                    // Accuracy is truncated to whole metres, so 12.7 becomes 12; a zero or absent
                    // accuracy leaves -1.
                    if(location.hasAccuracy() && gpsAccuracy > 0.0F)
                        accuracy = (int)gpsAccuracy;
                    provider = location.getProvider();
                    if(location.hasSpeed())
                        speed = (int)location.getSpeed();
                    if(location.hasBearing())
                        bearing = (int)location.getBearing();
                }
                if(signalStrength != null)
                    signal = NetworkUtils.getSignalStrengthDbm(signalStrength, signalLevel);
            }
            if(telephonyManager != null)
                networkType = telephonyManager.getNetworkType();
            networkSetupId = CodecUtils.packInts(speed, bearing);
            // env{} holds twelve #-separated fields in a fixed order: time, operator, network
            // type, signal, packed position, accuracy, provider, connState, connectionType, packed
            // speed and bearing, mobile data state and data state. A null operator or provider is
            // written as empty.
            message.append("env{");
            message.append(CodecUtils.formatTimestamp(timestamp));
            message.append("#");
            message.append(networkName != null ? networkName : "");
            message.append("#");
            message.append(networkType);
            message.append("#");
            message.append(signal);
            message.append("#");
            message.append(totalBytes);
            message.append("#");
            message.append(accuracy);
            message.append("#");
            message.append(provider != null ? provider : "");
            message.append("#");
            message.append(connState);
            message.append("#");
            message.append(connectionType);
            message.append("#");
            message.append(networkSetupId);
            message.append("#");
            message.append(NetworkUtils.getMobileDataState());
            message.append("#");
            message.append(String.valueOf(NetworkUtils.getDataState()));
            message.append("}");
            // cell{} is present only when cell location is enabled and the lookup returned a
            // location.
            if(cellLocation != null)
            {
                message.append("cell{");
                message.append(cellInfo.toString());
                message.append("}");
            }
            if(signalStrength != null)
                message.append(NetworkUtils.getSignalStrengthText(signalStrength, signalLevel));
            StringBuilder sbWifiStats = CoreMediator.instance.engine.wifi.buildScanRecord();
            if(sbWifiStats != null)
                message.append(sbWifiStats);
            WifiProvider wifiProvider = CoreMediator.getWifiHelper();
            if(wifiProvider != null)
                message.append((new StringBuilder("ws{")).append(wifiProvider.getWifiState()).append("}").toString());
            message.append((new StringBuilder("dp{")).append(PrefStore.isDisplayOn() ? "1" : "0").append("}").toString());
            message.append(BatteryState.describe());
            message.append(CoreMediator.instance.engine.serviceStateTracker.describe());
            ServiceState serviceStateReq = CoreMediator.getInstance().getServiceState();
            // lcells{} is added only when a service state exists and is not 0; if the engine has
            // no lastCells, the text null is written inside.
            if(serviceStateReq != null && serviceStateReq.getState() != 0)
            {
                NetworkMonitor monitor = CoreMediator.getEngine();
                message.append((new StringBuilder("lcells{")).append(monitor.lastCells != null ? monitor.lastCells.getStateDump() : null).append("}").toString());
            }
            // tg{} uses the target stored at the end of the previous checkConnection call.
            if(target != null)
                message.append((new StringBuilder("tg{")).append(target).append("}").toString());
            message.append((new StringBuilder("tt{")).append(interval).append("|").append(uptimeInterval).append("}").toString());
            TaskSnapshot task = findConnectionTask(timestamp, this.mobileConnected, this.wifiConnected);
            if(task != null)
            {
                message.append("tsk{");
                // Fields are the task id, the task timestamp, the constant 3600000, and 1 or 0 for
                // paused.
                message.append((new StringBuilder()).append(task.id).append("#").append(task.timestamp).append("#").append(3600000).append("#").append(task.paused ? 1 : 0).toString());
                message.append("}");
            }
            message.append("}");
            // Stored under the same key that getLabel returns.
            CoreMediator.instance.storeValue("ConnSetups", message.toString());
            TelephonyManager telephony = CoreMediator.getTelephonyManager();
            // This ends the signal listening started in checkConnection.
            if(telephony != null)
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            connInfo = new ConnectionInfo();
            connInfo.startTime = timestamp;
            connInfo.networkName = networkName;
            connInfo.quality = networkType;
            connInfo.details.update(cellLocation);
            connInfo.signal = signal;
            connInfo.totalBytes = totalBytes;
            connInfo.accuracy = accuracy;
            connInfo.provider = provider;
            connInfo.networkType = result.getSetupTime();
            connInfo.setupTime = result.getSetupTime();
            connInfo.errorCode = result.getErrorCode();
            connInfo.connState = connState;
            connInfo.connectionType = connectionType;
            connInfo.testStart = result.getStartTime();
            connInfo.testEnd = result.getEndTime();
            connInfo.testTarget = result.getTarget();
            // lastSendTime moves only when the row was handed to a StatsDao.
            StatsDao dao = CoreMediator.getMonitor();
            if(dao != null)
            {
                dao.insertConnectTest(connInfo);
                lastSendTime = System.currentTimeMillis();
            }
            // Only a test with error code 0 on a still-connected mobile network calls
            // resolveNearby(3) on the engine's IncidentManager.
            if(result.getErrorCode() == 0)
            {
                boolean connected = NetworkUtils.isMobileNetworkConnected();
                if(connected)
                {
                    NetworkMonitor engine = CoreMediator.getEngine();
                    if(engine != null)
                    {
                        IncidentManager eventSummary = engine.eventSummary;
                        if(eventSummary != null)
                            eventSummary.resolveNearby(3);
                    }
                }
            }
        }
        catch(Exception e)
        {
            CoreMediator.logError(e);
        }
    }
    @Override
    public final String getLabel()
    {
        return "ConnSetups";
    }

    @Override
    public final String getDescription()
    {
        return urlHeader;
    }

    @Override
    public final ReportBuilder getDetails()
    {
        return null;
    }
}
