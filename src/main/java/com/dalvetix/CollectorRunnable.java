/*
 * Runs SpeedTestController.pollLoop on whichever thread executes it; startCollector wraps it in a
 * new Thread.
 */
package com.dalvetix;

final class CollectorRunnable implements Runnable
{
    @Override
    public final void run()
    {
        this.controller.pollLoop();
    }

    final SpeedTestController controller;

    CollectorRunnable(SpeedTestController speedTestController)
    {
        this.controller = speedTestController;
    }
}
