package com.tm.autotest;

/**
 * The call a call task makes: an outgoing (MO) call, or answering an incoming (MT) one.
 */
public enum CallType {
    MO_CALL, MT_CALL
}
