package com.tm.autotest;

/**
 * The log entry of a speed test task.
 */
final class AutoTestTaskImpl extends TaskRecord {

    AutoTestTaskImpl(AutoTask task) {
        super(task);
    }
}
