/*
 * Builds a lookup table once, when the class loads, with one slot per ChargeState value; each slot
 * is indexed by the value minus one.
 */
package com.zalrerix.monitoring;

import com.tm.prefs.local.ChargeState;

// Maps each 1-based ChargeState value to its case index in switch statements.
final class ChargeStateMap {
    /**
     * Slots that no assignment below sets stay 0, which lies outside the 1 to 5 range handed out.
     */
    static final int[] CHAR_MAP = new int[ChargeState.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // skips only its own slot. The case index follows the order of the assignments, not the
        // constant names: FIFTH gets 2.
        try {
            CHAR_MAP[ChargeState.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CHAR_MAP[ChargeState.FIFTH - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CHAR_MAP[ChargeState.SECOND - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CHAR_MAP[ChargeState.THIRD - 1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CHAR_MAP[ChargeState.FOURTH - 1] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
