/*
 * Holds one recorded data-connection state and renders its eleven fields in two pipe-separated
 * forms. toString gives the raw long timestamp and ends with "/", the record form that
 * DataConnectionStateTracer persists and parses back by position. toTraceString wraps the same
 * fields in e{...} with CodecUtils' timestamp format for reports. Field order in both must match
 * the parser's indices.
 */
package com.tm.traffic;

import com.tm.database.CodecUtils;

public final class DataConnectionState {
    private long timestamp;
    private int dataState;
    private int networkId;
    private int serviceState;
    private int dataActivity;
    private Integer operatorCode;
    /**
     * DataConnectionStateTracer fills this with the network type; dataActivity receives the signal
     * dBm and subscriptionState the airplane mode value.
     */
    private int signalStrength;
    private boolean roaming;
    private int sessionFlag;
    private String cellInfo;
    private int subscriptionState;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setDataActivity(int dataActivity) {
        this.dataActivity = dataActivity;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setOperatorCode(Integer operatorCode) {
        this.operatorCode = operatorCode;
    }

    public final void setCellInfo(String cellInfo) {
        this.cellInfo = cellInfo;
    }

    public final void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public final int getDataState() {
        return this.dataState;
    }

    public final void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * An unset operatorCode prints as "null"; roaming prints as 1 or 0.
     */
    public final String toTraceString() {
        String ts = CodecUtils.formatTimestamp(this.timestamp);
        return "e{" +
                ts + "|" +
                this.dataState + "|" +
                this.networkId + "|" +
                this.sessionFlag + "|" +
                this.operatorCode + "|" +
                this.cellInfo + "|" +
                this.signalStrength + "|" +
                (this.roaming ? "1" : "0") + "|" +
                this.dataActivity + "|" +
                this.serviceState + "|" +
                this.subscriptionState + "}";
    }

    public final void setDataState(int state) {
        this.dataState = state;
    }

    public final void setNetworkId(int id) {
        this.networkId = id;
    }

    public final void setSessionFlag(int flag) {
        this.sessionFlag = flag;
    }

    public final void setSignalStrength(int strength) {
        this.signalStrength = strength;
    }

    public final void setSubscriptionState(int state) {
        this.subscriptionState = state;
    }

    /**
     * loadStates accepts only records that split into exactly eleven fields, so a cellInfo
     * containing "|" or "/" would change the count.
     */
    @Override
    public final String toString() {
        return this.timestamp + "|" +
                this.dataState + "|" +
                this.networkId + "|" +
                this.sessionFlag + "|" +
                this.operatorCode + "|" +
                this.cellInfo + "|" +
                this.signalStrength + "|" +
                (this.roaming ? "1" : "0") + "|" +
                this.dataActivity + "|" +
                this.serviceState + "|" +
                this.subscriptionState + "/";
    }
}
