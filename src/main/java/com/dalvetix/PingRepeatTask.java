/*
 * Background task that times up to five HTTP requests to one URL in sequence and reports the
 * results to a handler. The constructor already sends message 311. run ends by sending message 313
 * with the result list and, 100 ms later, message 310. cancel only clears a flag that is checked
 * before each request, so a request already under way runs to its end.
 */
package com.dalvetix;

import android.os.Handler;

import java.net.URL;
import java.util.ArrayList;

public final class PingRepeatTask extends StoppableTask
{
    /**
     * Volatile so that a cancel from another thread is seen by the loop in run.
     */
    private volatile boolean running;
    private final Handler handler;
    private final String url;
    private final int pingCount;
    
    public PingRepeatTask(final Handler handler, final String url) {
        this.running = true;
        this.handler = handler;
        this.url = url;
        this.pingCount = 5;
        handler.sendEmptyMessage(311);
    }
    
    @Override
    public final void cancel() {
        this.running = false;
    }
    
    @Override
    public final void run() {
        final ArrayList list = new ArrayList(5);
        // Any failed step ends the loop early, but the results gathered so far are still sent;
        // e.g. a failure on the third request reports a list of two.
        for (int i = 0; this.running && i < this.pingCount; ++i) {
            URL url;
            try {
                url = new URL(this.url);
            }
            catch (Exception ex) {
                ex.getMessage();
                break;
            }
            final HttpTimingTest httpTimingTest = new HttpTimingTest(url);
            try {
                httpTimingTest.connect();
            }
            catch (Exception ex2) {
                ex2.getMessage();
                break;
            }
            try {
                httpTimingTest.sendRequest();
                httpTimingTest.readResponseHeaders();
                httpTimingTest.parseResponseHeaders();
            }
            catch (Exception ex3) {
                ex3.getMessage();
                httpTimingTest.close();
                break;
            }
            try {
                httpTimingTest.readContent();
            }
            catch (Exception ex4) {
                ex4.getMessage();
                httpTimingTest.close();
                break;
            }
            httpTimingTest.close();
            list.add(httpTimingTest.buildResult(0, ""));
        }
        this.handler.obtainMessage(313, list).sendToTarget();
        this.handler.sendEmptyMessageDelayed(310, 100L);
    }
}
