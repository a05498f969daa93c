/*
 * On each broadcast it receives, reads the stored reboot count, adds one and stores it back. Any
 * exception is logged instead of thrown.
 */
package com.zalrerix.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tm.prefs.local.PrefStore;

public class TMRebootIntentReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    try {
      CoreMediator.getInstance().isOptedIn();
      int numReboots =
          PrefStore.getRebootCount();
      numReboots++;
      PrefStore.setRebootCount(numReboots);

    } catch (final Exception e) {
      CoreMediator.logError(e);
    }
  }
}
