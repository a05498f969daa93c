package com.dalvetix;

/**
 * Read-only access to speed test configuration values.
 */
public interface SpeedTestSettings {
    int getTestCount();

    int getPort();

    int getTimeout();

    int getRetryCount();

    int getStatus();

    String getServerUrl();

    int[] getDownloadSizes();

    int[] getUploadSizes();

    int[] getDownloadTimes();

    int[] getUploadTimes();
}
