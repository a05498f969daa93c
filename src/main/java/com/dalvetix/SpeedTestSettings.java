package com.dalvetix;

/**
 * Read-only access to the measures of one video playback, written into the runner's Video{}
 * report: duration (LE), load time (LT), play time (PT), playout position (POT), stall time (ST),
 * error text and the sample vectors.
 */
public interface SpeedTestSettings {
    int getTestCount();

    int getPort();

    int getTimeout();

    int getDuration();

    int getStatus();

    String getServerUrl();

    int[] getDownloadSizes();

    int[] getUploadSizes();

    int[] getDownloadTimes();

    int[] getUploadTimes();
}
