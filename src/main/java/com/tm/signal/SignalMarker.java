/*
 * Empty type with no methods; the Wi-Fi meter only tests whether a reference of this type is set.
 */
package com.tm.signal;

public interface SignalMarker {
}
