/*
 * Deferred task that sends a speed-test feedback request with the location, subject and body
 * captured when it was created.
 */
package com.dalvetix;

import android.os.Handler;

import com.zalrerix.monitoring.TMFeedbackImmediate;

final class FeedbackRunnable implements Runnable
{
    final String body;
    final Handler handler;
    final String subject;
    final double latitude;
    final double longitude;
    final HistoryMapActivity mapActivity;
    
    FeedbackRunnable(final HistoryMapActivity mapActivity, final Handler handler, final double latitude, final double longitude, final String subject, final String body) {
        super();
        this.mapActivity = mapActivity;
        this.handler = handler;
        this.latitude = latitude;
        this.longitude = longitude;
        this.subject = subject;
        this.body = body;
    }
    
    @Override
    public final void run() {
        // A new TMFeedbackImmediate is built on each run and given the handler stored at
        // construction.
        new TMFeedbackImmediate(this.handler).requestSpeedtestFeedback(this.latitude, this.longitude, this.subject, this.body);
    }
}
