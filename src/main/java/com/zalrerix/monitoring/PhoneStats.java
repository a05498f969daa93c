/*
 * Collects counters and timestamps about the monitoring service's own behaviour: restores, report
 * packing, locations, cell changes, calls and the service lifecycle. Most fields are
 * package-private; other classes in the package write them, and getters read them back.
 * appendReport writes the public p-fields as labelled text and then resets them, so each report
 * covers only the time since the previous one. accumulateAutoSeconds measures against
 * SystemClock.elapsedRealtime, while appendReport takes its bases from the trace times its caller
 * passes, so those times must come from the same clock.
 */
package com.zalrerix.monitoring;

import android.os.SystemClock;

import com.tm.database.CodecUtils;
import com.tm.prefs.local.PrefStore;

public final class PhoneStats {
    long startTime;
    int serviceStopCount;
    int traceUpdateCount;
    long lastDbRestore;
    int dbRestoreDelay;
    int restoreAttempts;
    int restoreFailures;
    long lastMessagePacked;
    int messagePackedDelay;
    int backupAttempts;
    int backupFailures;
    long lastDataTime;
    int lastSignal;
    long connectedTime;
    long idleTime;
    long alarmTickTs;
    int smsCount;
    int alarmTickCount;
    int startCommandCount;
    long serviceCreateTs;
    long serviceDestroyTs;
    int serviceDestroyCount;
    int serviceCreateCount;
    long screenOffTime;
    int screenOnCount;
    long lastLocationTime;
    int locationCount;
    long serviceStopTime;
    int callCount;
    int signalLevel;
    long cellChangeTime;
    int cellChangeCount;
    /**
     * 0 means no report has been written yet, and appendReport then leaves out the ptt field.
     */
    public long pttBase = 0L;
    /**
     * Whole seconds added by accumulateAutoSeconds since the last report.
     */
    public int autoSeconds = 0;
    public int parsCount = 0;
    public int pdrsCount;
    public long pautBase = 0L;
    public int pmpCount = 0;

    public final long getLastLocationTime() {
        return this.lastLocationTime;
    }

    public final int getLocationCount() {
        return this.locationCount;
    }

    /**
     * Adds the whole seconds since pautBase, then moves the base to now. The first call, with base
     * 0, only sets the base, and a clock reading before the base adds nothing. Base 10000 and now
     * 25500 add 15 s, and the 500 ms remainder is lost because the base moves to 25500.
     */
    public final void accumulateAutoSeconds() {
        long currentTime = SystemClock.elapsedRealtime();
        if (this.pautBase > 0L && currentTime > this.pautBase) {
            this.autoSeconds = (int) ((currentTime - this.pautBase) / 1000L + this.autoSeconds);
        }
        this.pautBase = currentTime;
    }

    public final void setLastSignal(int signal) {
        this.lastSignal = signal;
    }

    /**
     * Each call also raises backupAttempts by one.
     */
    public final void setLastDataTime(long time) {
        this.lastDataTime = time;
        this.backupAttempts++;
    }

    /**
     * ptt gives the whole seconds from the previous report's start to this startTrace, and is
     * written only once an earlier report has set pttBase. paut adds the seconds since pautBase to
     * the stored autoSeconds: base 5000, lastTrace 65000 and 12 stored seconds give paut{72}.
     */
    public final void appendReport(StringBuilder builder, long startTrace, long lastTrace) {
        if (this.pttBase > 0L) {
            builder.append("ptt{" + (int) ((startTrace - this.pttBase) / 1000L) + "}");
        }
        builder.append("paut{" + (this.autoSeconds + (int) ((lastTrace - this.pautBase) / 1000L)) + "}");
        builder.append("pars{" + this.parsCount + "}");
        builder.append("pdrs{" + this.pdrsCount + "}");
        builder.append("pmp{" + this.pmpCount + "}");
        // plm{} carries the last location time, formatted by CodecUtils.
        builder.append("plm{").append(CodecUtils.formatTimestamp(this.lastLocationTime)).append("}");
        builder.append("preb{" + PrefStore.getRebootCount() + "}");
        // The bases move to this report's times and the counters return to zero, so the next
        // report counts from here. The reboot count in PrefStore is also cleared, so each reboot
        // is reported once.
        this.pttBase = startTrace;
        this.pautBase = lastTrace;
        this.autoSeconds = 0;
        this.parsCount = 0;
        this.pdrsCount = 0;
        this.pmpCount = 0;
        PrefStore.setRebootCount(0);
    }

    /**
     * Each call adds one to backupFailures.
     */
    public final void recordService() {
        this.backupFailures++;
    }

    public final void setSignalLevel(int level) {
        this.signalLevel = level;
    }

    /**
     * Stores the time of the change and counts it in one step.
     */
    public final void recordCellChange(long time) {
        this.cellChangeTime = time;
        this.cellChangeCount++;
    }

    public final void incrementCallCount() {
        this.callCount++;
    }

    public final long getCellChangeTime() {
        return this.cellChangeTime;
    }

    public final int getSignalLevel() {
        return this.signalLevel;
    }

    public final int getCellChangeCount() {
        return this.cellChangeCount;
    }

    public final int getCallCount() {
        return this.callCount;
    }

    /**
     * Returns the time stored by setLastDataTime.
     */
    public final long getLastDbBackup() {
        return this.lastDataTime;
    }

    /**
     * Returns the value stored by setLastSignal.
     */
    public final int getDbBackupDelay() {
        return this.lastSignal;
    }

    public final int getBackupAttempts() {
        return this.backupAttempts;
    }

    public final int getBackupFailures() {
        return this.backupFailures;
    }

    public final long getLastAppStart() {
        return this.connectedTime;
    }

    public final long getIdleTime() {
        return this.idleTime;
    }

    public final long getLastAlarmTrigger() {
        return this.alarmTickTs;
    }

    public final int getServiceStartAttempts() {
        return this.smsCount;
    }

    public final int getAlarmWakeCount() {
        return this.alarmTickCount;
    }

    public final int getServiceStartSuccesses() {
        return this.startCommandCount;
    }

    public final long getLastServiceStart() {
        return this.serviceCreateTs;
    }

    public final long getLastServiceStop() {
        return this.serviceDestroyTs;
    }

    public final int getServiceStopSuccesses() {
        return this.serviceDestroyCount;
    }

    public final int getServiceCreateSuccesses() {
        return this.serviceCreateCount;
    }

    public final long getLastAlarmSetup() {
        return this.screenOffTime;
    }

    public final int getAlarmSetupCount() {
        return this.screenOnCount;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final int getServiceStopAttempts() {
        return this.serviceStopCount;
    }

    public final int getTraceUpdateCount() {
        return this.traceUpdateCount;
    }

    public final long getLastStopIntent() {
        return this.serviceStopTime;
    }

    /**
     * Records one load of the saved data at engine start: when, how long it took, and whether it
     * failed.
     */
    final void recordRestore(long time, int delay, boolean success) {
        this.lastDbRestore = time;
        this.dbRestoreDelay = delay;
        // Every call counts as an attempt; only unsuccessful calls also count as failures.
        this.restoreAttempts++;
        if (!success) {
            this.restoreFailures++;
        }
    }

    public final long getLastDbRestore() {
        return this.lastDbRestore;
    }

    public final int getDbRestoreDelay() {
        return this.dbRestoreDelay;
    }

    public final int getRestoreAttempts() {
        return this.restoreAttempts;
    }

    public final int getRestoreFailures() {
        return this.restoreFailures;
    }

    /**
     * Records when the last report was packed and how long packing took.
     */
    public final void setMessagePacked(long time, int delay) {
        this.lastMessagePacked = time;
        this.messagePackedDelay = delay;
    }

    public final long getLastMessagePacked() {
        return this.lastMessagePacked;
    }

    public final int getMessagePackedDelay() {
        return this.messagePackedDelay;
    }
}
