/*
 * Runs one HTTP timing measurement on a worker thread and reports to a Handler. It drives an
 * HttpTimingTest through connect, request and header parsing, then content reading, and stops at
 * the first stage that throws. Each stage has its own error code: 501 for a bad URL, 502 for
 * connect, 503 for request or headers, 504 for content. When a test object exists, it is closed
 * and its result is posted as message 322. Message 911 then carries 0 for success or 40 for
 * failure.
 */
package com.dalvetix;

import android.os.Handler;

import java.net.URL;

public final class HttpTestTask extends StoppableTask {
    private final Handler handler;
    private boolean running;
    private String url;

    public HttpTestTask(Handler handler, String url) {
        super();
        this.running = true;
        this.handler = handler;
        this.url = url;
    }

    @Override
    public final void cancel() {
        this.running = false;
    }

    @Override
    public final void run() {
        String errorMessage = "";
        int errorCode = 0;
        HttpTimingTest test = null;
        int statusCode = 0;

        // Delay in milliseconds applied before the result is posted.
        int timeout = 30000;

        if (this.running) {
            URL testUrl;
            try {
                testUrl = new URL(this.url);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                errorCode = 501;
                testUrl = null;
            }

            if (testUrl != null) {
                test = new HttpTimingTest(testUrl);

                try {
                    test.connect();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    errorCode = 502;
                }

                // Each later stage runs only while no earlier stage has set an error code.
                if (errorCode <= 0) {
                    try {
                        test.sendRequest();
                        test.readResponseHeaders();
                        test.parseResponseHeaders();
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                        errorCode = 503;
                    }

                    if (errorCode <= 0) {
                        try {
                            test.readContent();
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                            errorCode = 504;
                        }

                        if (errorCode <= 0) {
                            statusCode = test.headers.statusCode;
                            this.running = false;
                        }
                    }
                }
            }
        }

        if (test != null) {
            test.close();
            SpeedTestResult result = test.buildResult(errorCode, errorMessage);
            try {
                // Blocks this thread for 30 seconds after close and before posting 322. An
                // interrupt is only printed, and the post still happens.
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.handler.obtainMessage(322, result).sendToTarget();
        }

        Object message;
        // Failure means any stage failed or the status is neither 200 nor 304. For example, a
        // clean 404 still sends 40. If cancel() ran before run(), no test is made, statusCode
        // stays 0 and 40 is sent.
        if (errorCode > 0 || statusCode != 200 && statusCode != 304) {
            message = 40;
        } else {
            message = 0;
        }

        this.handler.obtainMessage(911, message).sendToTarget();
    }
}
