/*
 * Receives signal-strength changes from the telephony service, converts them to a dBm level and a
 * network-type name, and passes both to the callback held by SignalStrengthMonitor. Failures are
 * logged and the event is dropped.
 */
package com.tm.signal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

final class SignalStrengthListener extends PhoneStateListener {

    /**
     * Stored at construction; the callback is read from the monitor's static field, not through
     * this reference.
     */
    final SignalStrengthMonitor owner;

    public SignalStrengthListener(SignalStrengthMonitor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        try {
            final int networkType = NetworkUtils.getNetworkType(CoreMediator.getContext());
            int signalLevel = NetworkUtils.getSignalStrengthDbm(signalStrength, networkType);

            // 99 is passed on as 0.
            if (signalLevel == 99) {
                signalLevel = 0;
            }

            String networkName;

            // EHRPD, IDEN and UNKNOWN all report as UNKNOWN; every other type takes the name from
            // NetworkUtils.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkName = "UNKNOWN";
                    break;
                default:
                    networkName = NetworkUtils.getNetworkTypeName(networkType);
                    break;
            }

            // With no callback set, readings are ignored.
            if (SignalStrengthMonitor.callback != null) {
                SignalStrengthMonitor.callback.onLevel(signalLevel, networkName);
            }
        } catch (Exception exc) {
            CoreMediator.logError(exc);
        }
    }
}
