/*
 * Sorts SpeedSample objects ascending by rate, placing null entries after non-null ones;
 * getMedianRate sorts with it.
 */
package com.dalvetix;

import java.util.Comparator;

/**
 * Orders speed samples by rate, with null entries last.
 */
final class SampleComparator implements Comparator
{
    @Override
    public final int compare(final Object first, final Object second)
    {
        final SpeedSample s1 = (SpeedSample)first;
        final SpeedSample s2 = (SpeedSample)second;
        // Subtracting rates gives ascending order: rates 300 and 500 give -200, so the 300 sample
        // comes first.
        return s1 == null ? 1 : s2 == null ? -1 : s1.rate - s2.rate;
    }

    final SpeedTestController controller;

    SampleComparator(SpeedTestController speedTestController) {
        this.controller = speedTestController;
    }
}
