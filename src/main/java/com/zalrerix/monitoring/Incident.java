/*
 * Carries one user-reported network problem: an id, type, position, comment, status, times and a
 * snapshot of radio conditions. The constructor captures the cell location, service state and
 * signal text through CoreMediator, and setters fill in the rest. The comment is kept as plain
 * text and becomes Base64 only when read through getCommentEncoded. decode performs the reverse
 * for callers that hold the encoded form.
 */
package com.zalrerix.monitoring;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.tm.database.DeviceReport;
import com.tm.prefs.local.PrefStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class Incident {
    /**
     * The id joins PrefStore.getRandomId2() and the creation time in milliseconds with '#'.
     * setTicketId can overwrite it.
     */
    private String ticketId = PrefStore.getRandomId2() + "#" + System.currentTimeMillis();
    private double latitude;
    private double longitude;
    private double altitude;
    private double accuracy;
    private int type;
    private String comment;
    private int status;
    private long begin;
    private long resolvedTime;
    private String cellId;
    private String operator;
    private String cellInfo;
    private int networkType;
    private Integer serviceState;
    private CharSequence signalInfo;
    private HashMap extras;

    public Incident() {
        // If reading the cell location fails, the error is logged and cellId stays null; the
        // service-state and signal captures below still run.
        try {
            TelephonyManager telephonyManager = CoreMediator.getTelephonyManager();
            if (telephonyManager != null) {
                this.cellId = DeviceReport.describeCellLocation(CoreMediator.getCellLocation(telephonyManager), true);
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        // serviceState stays null when there is no engine or the engine has no service state yet;
        // IncidentManager.addTicket then leaves out the s{} part.
        NetworkMonitor monitor = CoreMediator.getEngine();
        if (monitor != null) {
            ServiceState state = monitor.getServiceState();
            if (state != null) {
                this.serviceState = state.getState();
            }
        }
        // signalInfo is null when no engine exists.
        NetworkMonitor monitor2 = CoreMediator.getEngine();
        this.signalInfo = monitor2 != null ? monitor2.getSignalText() : null;
    }

    /**
     * Converts the Base64 text to UTF-8 bytes, decodes them without line wraps and reads the
     * result back as UTF-8. A charset failure is logged and returns the empty string. Invalid
     * Base64 or a null argument throws to the caller, because only UnsupportedEncodingException is
     * caught.
     */
    public static String decode(String encoded) {
        String comment = "";
        try {
            comment = new String(Base64.decode(encoded.getBytes("utf-8"), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CoreMediator.logError(e);
        }
        return comment;
    }

    /**
     * NO_WRAP keeps the output on one line, so it fits inside the comment{} field of the reports.
     * A null comment throws NullPointerException from getBytes, and the catch does not cover that.
     */
    private static String encode(String comment) {
        String encoded = "";
        try {
            encoded = Base64.encodeToString(comment.getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            CoreMediator.logError(e);
        }
        return encoded;
    }

    public final String getTicketId() {
        return this.ticketId;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setBegin(long begin) {
        this.begin = begin;
    }

    public final void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public final void setExtras(HashMap extras) {
        this.extras = extras;
    }

    public final long getBegin() {
        return this.begin;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setResolvedTime(long resolvedTime) {
        this.resolvedTime = resolvedTime;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Boxes the primitive, so the result is never null; a position that was never set reads 0.0.
     */
    public final Double getLatitude() {
        return this.latitude;
    }

    public final void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public final void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public final void setCellInfo(String cellInfo) {
        this.cellInfo = cellInfo;
    }

    /**
     * Boxes the primitive, as getLatitude does.
     */
    public final Double getLongitude() {
        return this.longitude;
    }

    public final void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public final void setOperator(String operator) {
        this.operator = operator;
    }

    public final int getType() {
        return this.type;
    }

    public final String getComment() {
        return this.comment;
    }

    /**
     * Encodes afresh on every call; the encoded form is never stored.
     */
    public final String getCommentEncoded() {
        return encode(this.comment);
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getCellInfo() {
        return this.cellInfo;
    }

    public final int getNetworkType() {
        return this.networkType;
    }

    public final long getResolvedTime() {
        return this.resolvedTime;
    }

    public final String getOperator() {
        return this.operator;
    }

    public final double getAccuracy() {
        return this.accuracy;
    }

    public final double getAltitude() {
        return this.altitude;
    }

    public final HashMap getExtras() {
        return this.extras;
    }

    public final Integer getServiceState() {
        return this.serviceState;
    }

    public final String getCellId() {
        return this.cellId;
    }

    public final CharSequence getSignalInfo() {
        return this.signalInfo;
    }
}
