package com.tm.calltrace;

import android.telephony.SignalStrength;

/**
 * Conveniency container for a {@link SignalStrength} value.
 */
final class SignalEntry {

    /**
     * Owning {@link SignalHistory}.
     */
    final SignalHistory owner;
    /**
     * Captured timestamp for signal.
     */
    private long timestamp;

    /**
     * Captures {@link android.telephony.SignalStrength} value.
     */
    private SignalStrength signal;

    /**
     * Associated network type.
     */
    private int networkType;

    /**
     * Constructor.
     *
     * @param anOwner     Owning {@link SignalHistory} instance
     * @param t           Captured timestamp
     * @param s           Captured signal value
     * @param networkType Associated network type
     */
    public SignalEntry(final SignalHistory anOwner, final long t,
                       final SignalStrength s, final int networkType) {
        owner = anOwner;
        timestamp = t;
        signal = s;
        this.networkType = networkType;
    }

    /**
     * Returns the captured timestamp for signal.
     *
     * @return Timestamp (long) value
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the captured signal value.
     *
     * @return {@link android.telephony.SignalStrength} instance
     */
    public final SignalStrength getSignal() {
        return signal;
    }

    /**
     * Returns the network type.
     *
     * @return Network type enumerated value as integer
     */
    public final int getNetworkType() {
        return networkType;
    }
}
