package com.zalrerix.monitoring;

/**
 * Identifies the different types of core events supported
 */
public enum EventType
{
    /**
     * Time event type - id 0.
     */
    TIME_EVENT,

    /**
     * Redialing event type - id 1.
     */
    REDIALING_EVENT;

    /**
     * @see Enum#values()
     */
    public static EventType[] copyValues()
    {
        // Returns a separate copy, so callers may change it freely.
        return values().clone();
    }
}
