package com.tm.autotest;

import android.telephony.PhoneStateListener;

/**
 * Passes the phone's call state to a {@link CallController}. It is made on the task's thread, so
 * its callbacks arrive there.
 */
final class CallStateListener extends PhoneStateListener {

    final CallController controller;

    CallStateListener(CallController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onCallStateChanged(int state, String phoneNumber) {
        controller.onCallStateChanged(state, phoneNumber);
    }
}
