/*
 * Callback pair that signals something has started and has stopped.
 */
package com.zalrerix.monitoring;

public interface ChangeListener {
    void onStarted();

    void onStopped();
}
