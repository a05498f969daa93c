package com.dalvetix;

/**
 * The outcome of one timed HTTP GET, filled by HttpTimingTest.buildResult. A result made with the
 * plain constructor stands for a test that did not run: empty report, times 0, error code 0 and
 * no setup time.
 */
public final class SpeedTestResult {
    /**
     * The "delay{...}val{...}" report section, plus "err{...}" for a failed test.
     */
    String details = "";
    int totalTime;
    int connectTime = -1;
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
     * The TCP handshake time in ms, -1 for a test that failed or did not run (the engine counts
     * those as tests without a data connection).
     */
    public final int getSetupTime() {
        return errorCode > 0 ? -1 : connectTime;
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
