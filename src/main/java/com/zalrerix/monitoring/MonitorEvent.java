package com.zalrerix.monitoring;

import android.os.Bundle;

/**
 * Encapsulates a core event with optional parameters.
 */
public final class MonitorEvent
{
    /**
     * The event type.
     */
    EventType event;

    /**
     * The ordinal value of {@link #event}.
     */
    int eventOrdinal;

    /**
     * Parameters to the event (optional).
     */
    Bundle extras;

    /**
     * e must not be null, and its ordinal is cached at construction.
     */
    public MonitorEvent(EventType e)
    {
        event = e;
        eventOrdinal = e.ordinal();
        extras = null;
    }

    public MonitorEvent(EventType e, Bundle b)
    {
        event = e;
        eventOrdinal = e.ordinal();
        extras = b;
    }
}
