package com.tm.calltrace;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.tm.database.NetworkUtils;

/*
 * the signal strength snapshot, contains the signal strength info...
 */
public final class SignalSnapshot {
    private long timestamp;
    private String mccMnc;
    private boolean dataFlag;
    private CellInfo cellLocation;
    private int cellCode;
    private SignalStrength signalStrength;
    private int networkType;
    private Integer gsmBitErrorRate = null;

    public SignalSnapshot(long timestamp, String mccMnc, boolean dataFlag,
                          CellLocation cellLocation, int mLac, SignalStrength signalStrength,
                          int networkType) {
        this.timestamp = timestamp;
        this.mccMnc = mccMnc;
        this.dataFlag = dataFlag;
        this.cellLocation = new CellInfo();
        this.cellLocation.update(cellLocation);
        this.cellCode = mLac;
        this.signalStrength = signalStrength;
        this.gsmBitErrorRate = (signalStrength != null) ? signalStrength.getGsmBitErrorRate()
                : null;
        this.networkType = (signalStrength == null) ? 0 : networkType;
    }

    public final void appendTo(StringBuilder out) {
        out.append("H{");
        StringBuilder info = new StringBuilder("i{");
        StringBuilder subInfo = new StringBuilder();
        subInfo.append(CodecUtils.formatTimestamp(this.timestamp) + "|");
        subInfo.append(this.mccMnc);
        if (this.dataFlag) {
            subInfo.append("|1|");
        } else {
            subInfo.append("|0|");
        }
        subInfo.append(this.cellLocation.toString() + "|");
        subInfo.append(this.cellCode);
        info.append(subInfo.toString());
        info.append("}");
        out.append(info.toString());
        if (this.gsmBitErrorRate != null) {
            out.append("ber{" + this.gsmBitErrorRate + "}");
        }
        if (this.signalStrength != null) {
            String signalInfo = NetworkUtils.getSignalStrengthText(this.signalStrength,
                    this.networkType).toString();
            out.append(signalInfo);
        }
        out.append("}");
    }

    @Override
    public final String toString() {
        StringBuilder entry = new StringBuilder();
        entry.append("TimeStamp: ");
        entry.append(DateFormatter.format(this.timestamp));
        entry.append(" MCC/MNC: ");
        entry.append((this.mccMnc == null) ? "NULL" : this.mccMnc);
        entry.append(" Cell: ");
        entry.append((this.cellLocation == null) ? "NULL" : this.cellLocation.toString());
        entry.append(" Signal: ");
        entry.append((this.signalStrength == null) ? "NULL" : this.signalStrength.toString());
        entry.append(" NetworkType: ");
        entry.append(this.networkType);
        entry.append(" GsmBitErrorRate: ");
        entry.append((this.gsmBitErrorRate == null) ? "NULL" : this.gsmBitErrorRate);
        return entry.toString();
    }
}
