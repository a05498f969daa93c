/*
 * Posts message 11 with an Integer every 20 ms: rising from 100 by a factor of 1.5 while below
 * finalPercent, then falling from finalPercent by 2/3 while above 50, then two zeros 200 ms apart,
 * and finally message 10. For finalPercent 400 the values are 100, 150, 225, 337, then 400, 266,
 * 177, 118, 78, 52, then 0 and 0. A finalPercent of 100 or less skips the rising part.
 */
package com.dalvetix;

import android.os.Handler;

/**
 * Ramps a progress value up and back down.
 * Runs once unless cancelled or interrupted.
 */
final class RampProgressTask extends StoppableTask {

    private final Handler handler;
    private int target;
    /**
     * volatile so a cancel() made on another thread is seen by the loops in run.
     */
    private volatile boolean running = true;

    /**
     * @param handler      callback handler for progress messages
     * @param finalPercent peak value to ramp up to
     */
    public RampProgressTask(final Handler handler,
                            final int finalPercent) {
        this.handler = handler;
        this.target = finalPercent;
    }

    @Override
    public void cancel() {
        running = false;
    }

    @Override
    public void run() {
        final Thread me = Thread.currentThread();

        while (!me.isInterrupted() && running) {
            try {
                int percent = 100;
                while (percent < target && running) {
                    Thread.sleep(20);
                    handler.obtainMessage(11, Integer.valueOf(percent))
                            .sendToTarget();
                    percent = percent * 3 / 2;
                }

                percent = target;
                while (percent > 50 && running) {
                    Thread.sleep(20);
                    handler.obtainMessage(11, Integer.valueOf(percent))
                            .sendToTarget();
                    percent = percent * 2 / 3;
                }

                if (!running) {
                    break;
                }
                Thread.sleep(200);
                handler.obtainMessage(11, Integer.valueOf(0)).sendToTarget();
                Thread.sleep(200);
                handler.obtainMessage(11, Integer.valueOf(0)).sendToTarget();
            } catch (InterruptedException ignored) { // NOPMD
            }
            // Set after one pass or an interrupted sleep, so the ramp runs at most once and
            // message 10 always follows.
            running = false;
        }
        handler.sendEmptyMessage(10);
    }
}
