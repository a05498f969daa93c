package com.dalvetix;

/**
 * The outcome of one timed HTTP GET, filled by HttpTimingTest.buildResult. A result made with the
 * plain constructor stands for a test that did not run: empty report, times 0, error code 0.
 */
public final class SpeedTestResult {
    /**
     * The "delay{...}val{...}" report section, plus "err{...}" for a failed test.
     */
    String details = "";
    int totalTime;
    int connectTime;
    int contentLength;
    int statusCode;
    int headerLength;
    int receivedBytes;
    int errorCode;
    String errorMessage = "";
    long startTime;
    long endTime;
    String target;

    public final String getReport() {
        return details;
    }

    /**
     * The TCP handshake time in ms.
     */
    public final int getSetupTime() {
        return connectTime;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    /**
     * The URL that was requested, null for a test that did not run.
     */
    public final String getTarget() {
        return target;
    }
}
