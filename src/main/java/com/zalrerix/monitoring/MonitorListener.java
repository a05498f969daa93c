package com.zalrerix.monitoring;

/**
 * Two no-argument callbacks with no return value, so implementors report nothing back to the
 * caller.
 */
public interface MonitorListener {

    void refresh();

    void checkLimits();

}
