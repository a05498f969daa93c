package com.dalvetix;

/**
 * A single speed test measurement sample.
 */
public final class SpeedSample
{
    /**
     * Filled by the collector. rate is bytes * 8 / durationMs, so 12500 bytes in 100 ms gives 1000
     * kbps. It stays 0 when the duration is 0.
     */
    final SpeedTestController owner;

    /** Duration of the sample in milliseconds. */
    int durationMs;

    /** Number of bytes transferred during the sample. */
    int bytes;

    /** Computed data rate in kbps. */
    int rate;

    /**
     * Creates a new SpeedSample.
     */
    public SpeedSample(final SpeedTestController controller)
    {
        owner = controller;
    }
}
