package com.tm.autotest;

/**
 * Outcome of the run condition check before a task runs; its name is the text of the failure
 * notification.
 */
public enum TaskResult {
    PASSED, FAILED_REASON_BATTERY_LEVEL, FAILED_REASON_RADIO_OFF
}
