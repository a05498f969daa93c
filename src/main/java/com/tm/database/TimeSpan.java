package com.tm.database;

/**
 * A time span
 */
public interface TimeSpan {

    /**
     * @return start time
     */
    public long getStartTime();

    /**
     * @return end time
     */
    public long getEndTime();
}
