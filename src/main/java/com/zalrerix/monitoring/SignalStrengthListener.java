/*
 * Stores each signal reading on the monitor, with the current NetworkUtils.getTelephonyNetworkType
 * value as signalLevel, for sendConnSetup's signal fields; exceptions are logged rather than
 * thrown from the callback.
 */
package com.zalrerix.monitoring;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import com.tm.database.NetworkUtils;

final class SignalStrengthListener extends PhoneStateListener
{
    final ConnSetupMonitor monitor;

    SignalStrengthListener(ConnSetupMonitor monitor)
    {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        try
        {
            monitor.signalStrength = signalStrength;
            monitor.signalLevel = NetworkUtils.getTelephonyNetworkType();
        }
        catch(Exception what)
        {
            CoreMediator.logError(what);
        }
    }
}
