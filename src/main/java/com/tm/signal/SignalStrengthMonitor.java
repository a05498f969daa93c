/*
 * Starts and stops signal-strength events from the telephony service for this monitor's own
 * listener. It also holds the static callback that every listener forwards readings to.
 */
package com.tm.signal;

import android.telephony.PhoneStateListener;

import com.zalrerix.monitoring.CoreMediator;

public final class SignalStrengthMonitor {
    /**
     * Shared by all monitors, and package-private so the listener can read it.
     */
    static SignalLevelCallback callback;
    protected SignalStrengthListener listener = new SignalStrengthListener(this);

    public static void setCallback(SignalLevelCallback callback) {
        SignalStrengthMonitor.callback = callback;
    }

    public final void startListening() {
        CoreMediator.getTelephonyManager().listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public final void stopListening() {
        // LISTEN_NONE removes only this instance's listener, so stopListening must be called on
        // the same monitor that started listening.
        CoreMediator.getTelephonyManager().listen(listener, PhoneStateListener.LISTEN_NONE);
    }
}
