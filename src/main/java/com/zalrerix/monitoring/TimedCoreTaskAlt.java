/*
 * Wraps CoreMediator.runBufferCheckCycle so it can be posted as a Runnable, passing the delay
 * fixed at construction unchanged on every run.
 */
package com.zalrerix.monitoring;

/**
 * Runs the mediator's buffer check cycle.
 */
final class TimedCoreTaskAlt implements Runnable {
    final CoreMediator service;
    final long delayMillis;

    TimedCoreTaskAlt(CoreMediator service, long delayMillis) {
        this.service = service;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        service.runBufferCheckCycle(delayMillis);
    }
}
