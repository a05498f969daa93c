package com.tm.traffic;

// Datenstruktur für eine Traffic-Aufzeichnung einer einzelnen App
// (rxBytes, txBytes) zu einem bestimmten Zeitpunkt (uid).
public final class AppTrafficEntry {
    /**
     * The tracker sets this to the day of year, not a uid.
     */
    public int uid;
    public String appName;
    public long rxBytes;
    public long txBytes;
}
