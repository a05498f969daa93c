/*
 * Wraps CoreMediator.runMonitoringCycle so it can be posted as a Runnable, passing the delay fixed
 * at construction unchanged on every run.
 */
package com.zalrerix.monitoring;

/**
 * Runs the mediator's monitoring cycle.
 */
final class TimedCoreTask implements Runnable {
    final CoreMediator service;
    final long delayMillis;


    TimedCoreTask(CoreMediator service, long delayMillis) {
        this.service = service;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        service.runMonitoringCycle(delayMillis);
    }
}
