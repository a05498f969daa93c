package com.dalvetix;

/**
 * Buffer for storing speed test sample data. Uses arrays internally
 * that are dynamically resized as needed.
 */
public final class SampleBuffer {

    /** Initial buffer capacity. */
    private static final int INITIAL_CAPACITY = 2048;

    /**
     * One worker appends entries and the collector reads count, ends, sizes and readIndex. Entries
     * are never removed, and readIndex only moves forward.
     */
    final SpeedTestController owner;

    /** Index of the next entry not yet aggregated into a sample. */
    int readIndex;

    /** Current array capacity. */
    int capacity;

    /** Start timestamps of batches. */
    long[] starts;

    /** End timestamps of batches. */
    long[] ends;

    /** Byte counts per batch. */
    int[] sizes;

    /** First timestamp in the buffer. */
    long firstTime;

    /** Last timestamp in the buffer. */
    long lastTime;

    /** Count of entries in the buffer (next write index). */
    int count;

    /** Sum of all durations in milliseconds. */
    int totalDuration;

    /** Sum of all byte counts. */
    int totalBytes;

    /**
     * Creates a new SampleBuffer with initial capacity.
     */
    public SampleBuffer(final SpeedTestController controller) {
        this.owner = controller;
        this.capacity = INITIAL_CAPACITY;
        starts = new long[capacity];
        ends = new long[capacity];
        sizes = new int[capacity];
    }

    /**
     * Adds a sample entry to the buffer.
     */
    public void addSample(final long startTime,
                          final long endTime,
                          final int size) {
        // Grow arrays if needed with increased capacity
        if (count >= capacity) {
            // Capacity doubles: 2048, 4096, 8192. Entries keep their indices, so readIndex stays
            // valid across growth.
            final int newCap = capacity * 2;
            long[] nstarts = new long[newCap];
            System.arraycopy(starts, 0, nstarts, 0, starts.length);
            starts = nstarts;
            long[] nends = new long[newCap];
            System.arraycopy(ends, 0, nends, 0, ends.length);
            ends = nends;
            int[] nsizes = new int[newCap];
            System.arraycopy(sizes, 0, nsizes, 0, sizes.length);
            sizes = nsizes;
            capacity = newCap;
        }
        starts[count] = startTime;
        ends[count] = endTime;
        sizes[count] = size;
        // Totals are ints. totalDuration adds each entry's own duration, so overlapping entries
        // are counted separately.
        totalBytes += size;
        totalDuration += (int) (endTime - startTime);
        // track first and last timestamps
        if (firstTime == 0L) {
            firstTime = startTime;
        }
        // This holds the end of the most recent entry, not the largest end seen.
        lastTime = endTime;
        count++;
    }
}
