/*
 * Measures how long the phone spends in each ServiceState by booking the elapsedRealtime span
 * between state changes into millisecond counters, which are kept in preferences under the qos.*
 * keys. When a change arrives on a new day, the span is split between the previous day and today.
 * The previous day's totals become a QosRecord in dailyRecords, keyed by day of year, and the
 * counters restart. appendQos reports yesterday's record. describe reports the time since the
 * baselines stored under the qos_connect.* keys. For the TaskCallback role, isReady persists the
 * counters and snapshots dailyRecords, onResult saves that snapshot through StatsDao, and reset
 * drops it.
 */
package com.tm.calltrace;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.tm.database.CodecUtils;
import com.tm.database.StatsDao;
import com.tm.database.TaskCallback;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.IncidentManager;
import com.zalrerix.monitoring.NetworkMonitor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class QosTracker implements SharedPreferences.OnSharedPreferenceChangeListener, TaskCallback
{
    /**
     * Holds the elapsedRealtime reading taken when the current state started timing.
     */
    long stateStartMillis;
    /**
     * Holds a ServiceState constant, or -1 when no state is being timed, either because no SIM is
     * ready or because no update has arrived yet.
     */
    int currentState;

    /**
     * Holds the wall-clock time of the last state start. Its day of year decides whether a change
     * crosses midnight.
     */
    private final Calendar lastStateTime = new GregorianCalendar();
    /**
     * Scratch calendar shared by updateServiceState and appendQos. Each use sets its time first.
     */
    private final Calendar now = new GregorianCalendar();

    private boolean connectTestEnabled = true;

    /**
     * Maps an Integer day of year to the QosRecord for that day.
     */
    final TreeMap dailyRecords = new TreeMap();

    /**
     * Copy of dailyRecords taken by isReady. It is null when there is nothing pending to save.
     */
    private TreeMap snapshot = null;

    private final TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();

    /**
     * Running millisecond totals for the current day. They are reloaded from preferences so that
     * counts written by isReady or resetCounters are kept across instances.
     */
    long inServiceTime = PrefStore.getLong2( "qos.inservice", 0L);
    long emergencyOnlyTime = PrefStore.getLong2( "qos.emergencyonly", 0L);
    long outOfServiceTime = PrefStore.getLong2( "qos.outofservice", 0L);
    long powerOffTime = PrefStore.getLong2( "qos.poweroff", 0L);

    public QosTracker()
    {
        connectTestEnabled = PrefStore.getBoolean2( "KEY_CONNECT_TEST", true);
        PrefStore.registerPrefsListener( this);

        // Starting at -1 means the first accepted update only begins timing and books no time.
        stateStartMillis = 0L;
        currentState = -1;
    }

    /**
     * Re-applies the current state so that the time spent in it up to now is booked without
     * changing the state.
     */
    private void refreshState()
    {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(currentState);

        updateServiceState(serviceState);
    }

    /**
     * Zeroes the counters and the qos_connect baselines and clears the daily records. It then
     * restarts timing from now but leaves currentState as it is.
     */
    public final void resetCounters()
    {
        inServiceTime = 0L;
        emergencyOnlyTime = 0L;
        outOfServiceTime = 0L;
        powerOffTime = 0L;

        PrefsEditor editor = new PrefsEditor();
        editor.putLong( "qos.inservice", this.inServiceTime);
        editor.putLong( "qos.emergencyonly", this.emergencyOnlyTime);
        editor.putLong( "qos.outofservice", this.outOfServiceTime);
        editor.putLong( "qos.poweroff", this.powerOffTime);
        editor.putLong( "qos_connect.inservice", 0L);
        editor.putLong( "qos_connect.emergencyonly", 0L);
        editor.putLong( "qos_connect.outofservice", 0L);
        editor.putLong( "qos_connect.poweroff", 0L);
        editor.commit();

        dailyRecords.clear();

        stateStartMillis = SystemClock.elapsedRealtime();
        lastStateTime.setTimeInMillis(System.currentTimeMillis());
    }

    public final void updateServiceState(ServiceState serviceState)
    {
        try
        {
            long previousDayDuration = 0L;
            // While the SIM is not ready no time is booked. The next update after the SIM becomes
            // ready only starts timing.
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY)
            {
                currentState = -1;
                return;
            }

            // With the connect test disabled, the state and start times are tracked, but the
            // elapsed time is discarded.
            if (!connectTestEnabled)
            {
                currentState = serviceState.getState();
                stateStartMillis = SystemClock.elapsedRealtime();
                lastStateTime.setTimeInMillis(System.currentTimeMillis());
                return;
            }

            if (currentState == -1)
            {
                currentState = serviceState.getState();
                stateStartMillis = SystemClock.elapsedRealtime();
                return;
            }

            long stateDuration = 0L;
            // Despite its name, this holds the current elapsedRealtime reading and later becomes
            // the next stateStartMillis.
            long measurementDuration = SystemClock.elapsedRealtime();
            now.setTimeInMillis(System.currentTimeMillis());

            if (lastStateTime.get( Calendar.DAY_OF_YEAR) == now.get( Calendar.DAY_OF_YEAR))
            {
                stateDuration = measurementDuration - stateStartMillis;
            }
            else
            {
                // the day changed: the share before midnight is booked to the previous day
                long timeOfDay = now.get( Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + now.get( Calendar.MINUTE) * 60 * 1000 + now.get( Calendar.SECOND) * 1000;
                // A negative wall-clock span means the clock moved backwards. In that case the
                // whole elapsed span is booked to today.
                long stateDurationFull = now.getTimeInMillis() - lastStateTime.getTimeInMillis();
                if (stateDurationFull < 0L) {
                    stateDuration = measurementDuration - stateStartMillis;
                } else {
                    long stateDurationWrongDay = measurementDuration - stateStartMillis;
                    // Splits the elapsed span in proportion to the wall-clock time before today's
                    // midnight. Example: from 22:00 to 02:00 the full span is 4h and timeOfDay is
                    // 2h. If 4h elapsed, 2h goes to the previous day; if 3h elapsed, 2h*3h/4h =
                    // 1.5h goes to the previous day. A span covering several days is all booked to
                    // the day of lastStateTime.
                    previousDayDuration = ((stateDurationFull - timeOfDay) * stateDurationWrongDay / stateDurationFull);
                    stateDuration = stateDurationWrongDay - previousDayDuration;
                }
                switch (this.currentState)
                {
                    case ServiceState.STATE_IN_SERVICE:
                        inServiceTime += previousDayDuration;
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        outOfServiceTime += previousDayDuration;
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        emergencyOnlyTime += previousDayDuration;
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        powerOffTime += previousDayDuration;
                }

                // Totals are truncated to whole seconds. An existing record for the same day is
                // replaced.
                QosRecord qosRecord = new QosRecord();

                qosRecord.inServiceSec = (int) (inServiceTime / 1000L);
                qosRecord.emergencyOnlySec = (int) (emergencyOnlyTime / 1000L);
                qosRecord.outOfServiceSec = (int) (outOfServiceTime / 1000L);
                qosRecord.powerOffSec = (int) (powerOffTime / 1000L);

                Integer dayOfYear = lastStateTime.get( Calendar.DAY_OF_YEAR);
                dailyRecords.put(dayOfYear, qosRecord);

                long lastInServiceTime = PrefStore.getLong2( "qos_connect.inservice", 0L);
                long lastEmergencyOnlyTime = PrefStore.getLong2( "qos_connect.emergencyonly", 0L);
                long lastOutOfServiceTime = PrefStore.getLong2( "qos_connect.outofservice", 0L);
                long lastPowerOffTime = PrefStore.getLong2( "qos_connect.poweroff", 0L);

                // Stores baseline minus counter so that the unreported part of the finished day
                // carries into the next describe. Example: the baseline is 3,000,000 and the
                // counter is 5,000,000, so -2,000,000 is stored. If 1,000,000 ms then accumulates
                // today, describe reports 1,000,000 - (-2,000,000) = 3,000,000 ms.
                lastInServiceTime = -(inServiceTime - lastInServiceTime);
                lastEmergencyOnlyTime = -(emergencyOnlyTime - lastEmergencyOnlyTime);
                lastOutOfServiceTime = -(outOfServiceTime - lastOutOfServiceTime);
                lastPowerOffTime = -(powerOffTime - lastPowerOffTime);
                PrefsEditor editor1 = new PrefsEditor();

                editor1.putLong( "qos_connect.inservice", lastInServiceTime);
                editor1.putLong( "qos_connect.emergencyonly", lastEmergencyOnlyTime);
                editor1.putLong( "qos_connect.outofservice", lastOutOfServiceTime);
                editor1.putLong( "qos_connect.poweroff", lastPowerOffTime);
                editor1.commit();

                emergencyOnlyTime = 0L;
                inServiceTime = 0L;
                outOfServiceTime = 0L;
                powerOffTime = 0L;
                now.setTimeInMillis(System.currentTimeMillis());
                int currentDayOfYear = now.get( Calendar.DAY_OF_YEAR);

                // drop daily records outside the last keepDays days
                int keepDays = 60;
                Set qosDelete = new HashSet<>();
                // Keeps roughly the last 60 days, with day numbers wrapping across the year end.
                // On day 100, keys below 40 and keys from 100 upward are removed. On day 30, keys
                // 30 through 334 are removed, which keeps 1 to 29 and 335 onward.
                if (currentDayOfYear > keepDays)
                {
                    SortedMap qosDelete1 = new TreeMap( dailyRecords.headMap(currentDayOfYear - keepDays));
                    qosDelete.addAll(qosDelete1.keySet());
                    SortedMap qosDelete2 = new TreeMap( dailyRecords.tailMap(currentDayOfYear));
                    qosDelete.addAll(qosDelete2.keySet());
                }
                else
                {
                    SortedMap qosDelete3 = new TreeMap( dailyRecords.subMap(currentDayOfYear, currentDayOfYear + (365 - keepDays)));
                    qosDelete.addAll(qosDelete3.keySet());
                }
                // Keys are collected into a separate set before removal, so the map is not changed
                // while one of its views is being read.
                for (Object key : qosDelete)
                {
                    dailyRecords.remove(key);
                }
            }

            // An unknown or -1 state falls through the switch and books nothing.
            switch (this.currentState)
            {
                case ServiceState.STATE_IN_SERVICE:
                    inServiceTime += stateDuration;
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    outOfServiceTime += stateDuration;
                    break;
                case ServiceState.STATE_EMERGENCY_ONLY:
                    emergencyOnlyTime += stateDuration;
                    break;
                case ServiceState.STATE_POWER_OFF:
                    powerOffTime += stateDuration;
            }
            int lastState = this.currentState;
            int stateChange = serviceState.getState();
            // A return to service from out-of-service or emergency-only asks the engine's
            // IncidentManager, when one exists, to resolveNearby.
            if (((lastState == ServiceState.STATE_OUT_OF_SERVICE) || (lastState == ServiceState.STATE_EMERGENCY_ONLY)) &&
                    (stateChange == ServiceState.STATE_IN_SERVICE)) {
                NetworkMonitor networkMonitor = CoreMediator.getEngine();
                if (networkMonitor != null)
                {
                    IncidentManager incidentManager = networkMonitor.getEventSummary();
                    if (incidentManager != null) incidentManager.resolveNearby(0);
                }
            }

            this.currentState = serviceState.getState();
            this.stateStartMillis = measurementDuration;
            lastStateTime.setTimeInMillis(System.currentTimeMillis());
        }
        catch (Exception ex)
        {
            // Errors are logged and swallowed. Fields already changed above stay changed.
            CoreMediator.logError( ex);
        }
    }

    @Override
    public final void onResult( StatsDao statsDao)
    {
        try {
            if (this.snapshot != null) {
                // If saveQos throws, the exception is ignored and the snapshot stays set.
                statsDao.saveQos(this.snapshot);
            }
            this.snapshot = null;
        }
        catch (Exception chg)
        {
        }
    }

    /**
     * Appends yesterday's record: the timestamp is set to 23:00:00.000 on the day 24 hours back,
     * followed by the in-service, emergency-only, out-of-service and power-off seconds. Nothing is
     * appended when no record exists for that day.
     */
    public final void appendQos(StringBuilder tracker)
    {
        // Books the time up to now first. This rolls the day over if midnight has passed, so
        // yesterday's record exists.
        refreshState();
        long yesterday = System.currentTimeMillis();
        yesterday -= 86400000L;
        now.setTimeInMillis(yesterday);
        int dayOfYear = now.get( Calendar.DAY_OF_YEAR);
        QosRecord qosRecord = (QosRecord) this.dailyRecords.get( dayOfYear);
        if (qosRecord == null) {
            return;
        }
        tracker.append("QOS{");
        tracker.append("v{2}");
        now.set( Calendar.HOUR_OF_DAY, 23);
        now.set( Calendar.MINUTE, 0);
        now.set( Calendar.SECOND, 0);
        now.set( Calendar.MILLISECOND, 0);
        tracker.append("e{");
        tracker.append(CodecUtils.formatTimestamp(now.getTimeInMillis()));
        tracker.append("#").append(qosRecord.inServiceSec);
        tracker.append("#").append(qosRecord.emergencyOnlySec);
        tracker.append("#").append(qosRecord.outOfServiceSec);
        tracker.append("#").append(qosRecord.powerOffSec);
        tracker.append("}");

        tracker.append("}");
    }

    /**
     * Reports the seconds in each state since the last describe or day rollover, followed by
     * currentState, and then makes the current counters the new baselines.
     */
    public final StringBuilder describe()
    {
        refreshState();
        StringBuilder sd = new StringBuilder();
        sd.append("qos").append("{");
        try
        {
            long lastInServiceTime = PrefStore.getLong2( "qos_connect.inservice", 0L);
            long lastEmergencyOnlyTime = PrefStore.getLong2( "qos_connect.emergencyonly", 0L);
            long lastOutOfServiceTime = PrefStore.getLong2( "qos_connect.outofservice", 0L);
            long lastPowerOffTime = PrefStore.getLong2( "qos_connect.poweroff", 0L);

            // Each difference is cast to int and then widened back to long.
            long inServiceSec = (int) ((this.inServiceTime - lastInServiceTime) / 1000L);
            long emergencyOnlySec = (int) ((this.emergencyOnlyTime - lastEmergencyOnlyTime) / 1000L);
            long outOfServiceSec = (int) ((this.outOfServiceTime - lastOutOfServiceTime) / 1000L);
            long powerOffSec = (int) ((this.powerOffTime - lastPowerOffTime) / 1000L);

            PrefsEditor editor1 = new PrefsEditor();
            editor1.putLong( "qos_connect.inservice", inServiceTime);
            editor1.putLong( "qos_connect.emergencyonly", emergencyOnlyTime);
            editor1.putLong( "qos_connect.outofservice", outOfServiceTime);
            editor1.putLong( "qos_connect.poweroff", powerOffTime);
            editor1.commit();

            sd.append( inServiceSec + "#"
                        + emergencyOnlySec + "#"
                        + outOfServiceSec + "#"
                        + powerOffSec + "#"
                        + currentState);
        }
        catch (Throwable ex)
        {
            // Closes the brace before rethrowing.
            sd.append("}");
            throw ex;
        }
        return sd.append("}");
    }

    /**
     * Fills dailyRecords from the QOS table. Column 1 is the day of year, then columns 2 to 5 are
     * in service, out of service, emergency only and power off, in that order. Loaded rows
     * overwrite in-memory entries for the same day.
     */
    public final void loadFromDatabase(StatsDao statsDao)
    {
        // failures while logging or closing the cursor are ignored
        try
        {
            TreeMap dailyRecords = this.dailyRecords;
            Cursor cursor = null;
            try
            {
                try
                {
                    cursor = statsDao.query("QOS", null, null, null, null);
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            QosRecord qosRecord = new QosRecord();
                            qosRecord.inServiceSec = cursor.getInt(2);
                            qosRecord.outOfServiceSec = cursor.getInt(3);
                            qosRecord.emergencyOnlySec = cursor.getInt(4);
                            qosRecord.powerOffSec = cursor.getInt(5);
                            dailyRecords.put(cursor.getInt(1), qosRecord);
                        }
                        while (cursor.moveToNext());
                    }
                }
                catch (Exception ex)
                {
                    CoreMediator.logError(ex);
                }
            }
            finally
            {
                // The cursor is closed whether the read succeeds or fails.
                if (cursor != null) cursor.close();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences pref, String key)
    {
        if ("KEY_CONNECT_TEST".equals(key))
        {
            // The time up to now is booked under the old setting before the flag changes.
            refreshState();
            this.connectTestEnabled = pref.getBoolean("KEY_CONNECT_TEST", true);
        }
    }

    @Override
    public final boolean isReady()
    {
        // Persists the running counters so that a new instance resumes from them.
        PrefsEditor editor = new PrefsEditor();
        editor.putLong( "qos.inservice", this.inServiceTime);
        editor.putLong( "qos.emergencyonly", this.emergencyOnlyTime);
        editor.putLong( "qos.outofservice", this.outOfServiceTime);
        editor.putLong( "qos.poweroff", this.powerOffTime);
        editor.commit();

        // Shallow copy: the snapshot holds the same QosRecord objects as dailyRecords. It always
        // returns true.
        snapshot = new TreeMap();
        Iterator iterator = dailyRecords.keySet().iterator();
        while (iterator.hasNext())
        {
            Object record = iterator.next();
            QosRecord qosRecord = (QosRecord) dailyRecords.get(record);
            snapshot.put(record, qosRecord);
        }
        return true;
    }

    @Override
    public final void reset()
    {
        snapshot = null;
    }
}
