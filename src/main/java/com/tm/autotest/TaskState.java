package com.tm.autotest;

/**
 * State of a test task run. The ordinals go into the log lines, so the order is fixed.
 */
public enum TaskState {
    INIT, BLOCKED, RUN_CONDITION_FAILED, SUCCESS, TIMEOUT;

    public static TaskState[] copyValues() {
        return values().clone();
    }
}
