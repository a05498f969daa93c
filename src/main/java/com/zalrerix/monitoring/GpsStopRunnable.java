/*
 * Posted 20 seconds after checkConnection starts GPS updates; it stops them if the monitor has a
 * tracker.
 */
package com.zalrerix.monitoring;

final class GpsStopRunnable implements Runnable {
    final ConnSetupMonitor monitor;

    GpsStopRunnable(ConnSetupMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        if(monitor.locationTracker != null)
            monitor.locationTracker.stopUpdates();
    }
}
