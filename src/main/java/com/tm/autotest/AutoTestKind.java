package com.tm.autotest;

/**
 * The tests of an automatic speed test run. The declaration order is the order in which the
 * TestRunner runs them, and task.runIndex holds the ordinal of the running one.
 */
public enum AutoTestKind {
    PING_ICMP, PING_HTTP, DOWNLOAD, UPLOAD, WEBSITE, VIDEO
}
