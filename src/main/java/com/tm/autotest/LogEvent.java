package com.tm.autotest;

/**
 * Task events that the controller passes on to its listeners.
 */
final class LogEvent {
    static final int START = 1;
    static final int STOP = 2;
    static final int COMPLETE = 3;
    static final int ABORT = 4;

    private LogEvent() {
    }
}
