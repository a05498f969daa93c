package com.tm.autotest;

/**
 * Kinds of test task. The names go into the timestamp preference keys and the failure
 * notification title, and the ordinals into the log lines, so the order is fixed.
 */
public enum TaskType {
    UNDEFINED, SPEEDTEST, VIDEOTEST, AUTOSPEEDTEST, CALLEVENT;

    public static TaskType[] copyValues() {
        return values().clone();
    }
}
