/*
 * Runnable tied to a NetworkMonitor; its run stores in PrefStore whatever
 * NetworkMonitor.isDeviceRooted() currently reports.
 */
package com.zalrerix.monitoring;

import com.tm.prefs.local.PrefStore;

final class PrefsUpdater implements Runnable {
    final NetworkMonitor owner;

    PrefsUpdater(NetworkMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void run() {
        if (NetworkMonitor.isDeviceRooted()) {
            PrefStore.setDeviceRootState(true);
        } else {
            PrefStore.setDeviceRootState(false);
        }
    }
}
