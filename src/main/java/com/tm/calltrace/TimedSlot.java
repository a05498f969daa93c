package com.tm.calltrace;

/**
 * Timed slot used for {@link RilLogBuffer}.
 */
final class TimedSlot {
    /**
     * Owning {@link RilLogBuffer}.
     */
    final RilLogBuffer owner;

    /**
     * Captured timestamp for current slot.
     */
    private long timestamp;

    /**
     * Respective value index for current slot.
     */
    private int index;

    /**
     * Constructor.
     *
     * @param anOwner Owning {@link RilLogBuffer}
     * @param t       Captured timestamp
     * @param i       Respective value index
     */
    public TimedSlot(final RilLogBuffer anOwner, final long t, final int i) {
        owner = anOwner;
        timestamp = t;
        index = i;
    }

    /**
     * Returns the captured timestamp for this slot.
     *
     * @return Timestamp as long value
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the index for this slot.
     *
     * @return Index as integer value
     */
    public final int getIndex() {
        return index;
    }
}
