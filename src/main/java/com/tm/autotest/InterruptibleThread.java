package com.tm.autotest;

import android.os.HandlerThread;

/**
 * The thread of one task run. It runs the given runnable on its own Looper, so what the runner
 * registers there (location and phone state listeners, handlers) gets its callbacks until the
 * run ends. interrupt() ends the Looper and with it the thread.
 */
final class InterruptibleThread extends HandlerThread {

    TestRunner runner;
    CallController controller;
    private final Runnable task;

    InterruptibleThread(Runnable task) {
        super("AutoTestTask");
        this.task = task;
    }

    @Override
    protected void onLooperPrepared() {
        task.run();
    }

    @Override
    public void interrupt() {
        quit();
        super.interrupt();
    }
}
