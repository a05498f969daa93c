/*
 * Callback with no arguments that the store calls after each added sample, once the score has been
 * recomputed.
 */
package com.tm.signal;

public interface SignalChangeListener {
    void onChanged();
}
