package com.tm.autotest;

import android.os.Handler;
import android.os.Looper;

/**
 * <h1>TimeoutTask</h1>
 * <p/>
 * Stops a task run that is still going after task.timeOutSec seconds: the runner or the call
 * controller is stopped, the task is reported stopped with state TIMEOUT, and the run's thread
 * ends. A timeout of 0 or less never fires.
 */
final class TimeoutTask implements Runnable {

    final AutoTestController controller;
    final AutoTask task;
    /**
     * The thread of the run this timeout belongs to; it ends when the run ends.
     */
    final InterruptibleThread thread;
    private final Handler handler;

    TimeoutTask(AutoTestController controller, AutoTask task) {
        super();
        this.controller = controller;
        this.task = task;
        this.thread = task.thread;
        this.handler = new Handler(Looper.getMainLooper());
    }

    final void execute() {
        if (task.timeOutSec > 0) {
            handler.postDelayed(this, task.timeOutSec * 1000L);
        }
    }

    @Override
    public final void run() {
        if (thread != null && thread.isAlive()) {
            if (thread.runner != null) {
                thread.runner.stop();
            }
            if (thread.controller != null) {
                thread.controller.stop();
            }
            task.state = TaskState.TIMEOUT;
            controller.onTaskStopped(task);
            thread.interrupt();
        }
    }
}
