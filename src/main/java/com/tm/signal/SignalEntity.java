/*
 * Immutable record of one stored signal-strength row: a timestamp, a network-type code, a level
 * and the seconds accumulated at it. toString renders the date through DateFormatter.
 */
package com.tm.signal;

import com.tm.database.DateFormatter;

public final class SignalEntity {
    private long date;
    private int networkType;
    private int count;
    private int strength;

    public SignalEntity() {
        date = 0;
        networkType = 0;
        count = 0;
        strength = 0;
    }

    /**
     * The arguments run date, networkType, strength, count, which differs from the field order.
     * The store's database loader and buildPending both pass the level before the count.
     */
    public SignalEntity(long date, int networkType, int strength, int count) {
        this.date = date;
        this.networkType = networkType;
        this.count = count;
        this.strength = strength;
    }

    public final long getDate() {

        return date;
    }

    public final int getNetworkType() {

        return networkType;
    }

    public final int getCount() {

        return count;
    }

    public final int getStrength() {

        return strength;
    }

    @Override
    public final String toString() {

        return "Date: " + DateFormatter.format(date) + " id: " + networkType + " strength: " + strength + " count: " + count;
    }
}
