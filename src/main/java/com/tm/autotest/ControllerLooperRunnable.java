package com.tm.autotest;

import com.zalrerix.monitoring.CoreMediator;

/**
 * Starts a speed test run on the task's thread. A run that fails to start is stopped and reported
 * stopped, so it is logged and, when queued, the next task is scheduled.
 */
final class ControllerLooperRunnable implements Runnable {

    final AutoTestController controller;
    final TestRunner runner;

    ControllerLooperRunnable(AutoTestController controller, TestRunner runner) {
        super();
        this.controller = controller;
        this.runner = runner;
    }

    @Override
    public final void run() {
        try {
            runner.start();
        } catch (Exception ex) {
            CoreMediator.logError(ex);
            runner.stop();
            controller.onTaskStopped(runner.task);
        }
    }
}
