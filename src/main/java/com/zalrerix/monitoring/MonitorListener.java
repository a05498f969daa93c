package com.zalrerix.monitoring;

/**
 * Told when the app's version changed (resetSettings) and on its first run (enableSpeedTest). Two
 * no-argument callbacks with no return value, so implementors report nothing back to the caller.
 */
public interface MonitorListener {

    void resetSettings();

    void enableSpeedTest();

}
