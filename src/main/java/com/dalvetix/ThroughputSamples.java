/*
 * Two parallel ten-slot arrays for sample values and their times, plus a sample count field.
 */
package com.dalvetix;

public final class ThroughputSamples {
    int sampleCount;
    long[] sampleValues;
    long[] sampleTimes;

    public ThroughputSamples() {
        super();
        this.sampleValues = new long[10];
        this.sampleTimes = new long[10];
    }
}
