package com.zalrerix.monitoring;

import android.os.SystemClock;

import com.tm.database.CodecUtils;
import com.tm.prefs.local.PrefStore;

/**
 * Counters and timestamps for one reporting period. appendReport writes the p-fields and starts
 * the next period.
 */
public final class PhoneStats {
    long startTime;
    int activeCount;
    int dataCount;
    int dataEvents;
    int serviceEvents;
    long lastDataTime;
    int lastSignal;
    long connectedTime;
    long idleTime;
    long lowPowerTime;
    int smsCount;
    int mmsCount;
    int ussdCount;
    long wifiTime;
    long roamingTime;
    int roamingCount;
    int wifiCount;
    long screenOffTime;
    int screenOnCount;
    long lastLocationTime;
    int locationCount;
    long lastCallTime;
    int callCount;
    int signalLevel;
    long cellChangeTime;
    int cellChangeCount;
    public long pttBase = 0L;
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
     * Adds whole seconds since pautBase, then moves the base to now. The first call, with base 0,
     * only sets the base; a clock at or before the base adds nothing. With base 10,000 ms and now
     * 12,500 ms, 2 seconds are added and the spare 500 ms is lost.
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
     * Each call also counts one data event.
     */
    public final void setLastDataTime(long time) {
        this.lastDataTime = time;
        this.dataEvents++;
    }

    /**
     * Writes ptt, paut, pars, pdrs, pmp, plm and preb. It then makes startTrace and lastTrace the
     * new bases and zeroes the counters and the stored reboot count, so each report covers only
     * the time since the previous one.
     */
    public final void appendReport(StringBuilder builder, long startTrace, long lastTrace) {
        // ptt is left out until a previous call has set its base.
        if (this.pttBase > 0L) {
            builder.append("ptt{" + (int) ((startTrace - this.pttBase) / 1000L) + "}");
        }
        // Adds the seconds from pautBase to lastTrace. With pautBase 0, that span is all of
        // lastTrace in seconds.
        builder.append("paut{" + (this.autoSeconds + (int) ((lastTrace - this.pautBase) / 1000L)) + "}");
        builder.append("pars{" + this.parsCount + "}");
        builder.append("pdrs{" + this.pdrsCount + "}");
        builder.append("pmp{" + this.pmpCount + "}");
        builder.append("plm{").append(CodecUtils.formatTimestamp(this.lastLocationTime)).append("}");
        builder.append("preb{" + PrefStore.getRebootCount() + "}");
        this.pttBase = startTrace;
        this.pautBase = lastTrace;
        this.autoSeconds = 0;
        this.parsCount = 0;
        this.pdrsCount = 0;
        this.pmpCount = 0;
        PrefStore.setRebootCount(0);
    }

    public final void recordService() {
        this.serviceEvents++;
    }

    public final void setSignalLevel(int level) {
        this.signalLevel = level;
    }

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

    public final long getLastDataTime() {
        return this.lastDataTime;
    }

    public final int getLastSignal() {
        return this.lastSignal;
    }

    public final int getDataEvents() {
        return this.dataEvents;
    }

    public final int getServiceEvents() {
        return this.serviceEvents;
    }

    public final long getConnectedTime() {
        return this.connectedTime;
    }

    public final long getIdleTime() {
        return this.idleTime;
    }

    public final long getLowPowerTime() {
        return this.lowPowerTime;
    }

    public final int getSmsCount() {
        return this.smsCount;
    }

    public final int getMmsCount() {
        return this.mmsCount;
    }

    public final int getUssdCount() {
        return this.ussdCount;
    }

    public final long getWifiTime() {
        return this.wifiTime;
    }

    public final long getRoamingTime() {
        return this.roamingTime;
    }

    public final int getRoamingCount() {
        return this.roamingCount;
    }

    public final int getWifiCount() {
        return this.wifiCount;
    }

    public final long getScreenOffTime() {
        return this.screenOffTime;
    }

    public final int getScreenOnCount() {
        return this.screenOnCount;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final int getActiveCount() {
        return this.activeCount;
    }

    public final int getDataCount() {
        return this.dataCount;
    }
}
