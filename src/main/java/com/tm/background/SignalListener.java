/*
 * Receives signal-strength callbacks once start subscribes it. It writes text formatted with the
 * monitor's network type, plus the clock time, into the monitor's signalInfo and signalTime, where
 * the next recorded sample picks them up. Errors are logged so a failure stays inside the
 * callback.
 */
package com.tm.background;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

final class SignalListener extends PhoneStateListener
{
  final BackgroundTrafficMonitor monitor;

  public SignalListener(BackgroundTrafficMonitor monitor)
  {
    this.monitor = monitor;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
    try {
      this.monitor.signalInfo = NetworkUtils.getSignalStrengthText(signalStrength, this.monitor.signalLevel);
      this.monitor.signalTime = this.monitor.clock.getStartTime();
    }
    catch (Exception e) {
      CoreMediator.logError(e);
    }
  }
}
