package com.tm.autotest;

import com.zalrerix.monitoring.CoreMediator;

/**
 * Starts a call task run on the task's thread. A run that fails to start is reported stopped.
 */
final class CallControllerRunnable implements Runnable {

    final AutoTestController controller;
    final CallController callController;

    CallControllerRunnable(AutoTestController controller, CallController callController) {
        super();
        this.controller = controller;
        this.callController = callController;
    }

    @Override
    public final void run() {
        try {
            callController.start();
        } catch (Exception ex) {
            CoreMediator.logError(ex);
            callController.stop();
            controller.onTaskStopped(callController.task);
        }
    }
}
