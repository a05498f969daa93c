/*
 * Downloads one test URL with an HTTP GET, reads the whole body into a reused 128 KiB buffer and
 * discards it, then posts message 320 to the Handler whether the transfer finished, failed or was
 * cancelled. run executes on a worker thread while cancel may be called from another. cancel
 * clears running and closes the shared stream and connection fields, so a blocked read fails and
 * the loop ends. The loop body runs at most once, because its last step clears running.
 */
package com.dalvetix;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;

import com.zalrerix.monitoring.CoreMediator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Downloads a test file and notifies a Handler when done.
 * Supports cancellation by closing the active connection/stream.
 */
public final class DownloadTask extends StoppableTask {

    private static final int BUFFER_SIZE = 1 << 17; // 128 KiB

    private boolean running = true;
    private final String url;
    private final Handler handler;
    private InputStream stream = null;
    private HttpURLConnection connection = null;

    /**
     * @param handler  message target notified when the download ends
     * @param baseAddr base server address
     */
    public DownloadTask(final Handler handler, final String baseAddr) {
        // A random int goes into the query string, so two instances most likely request different
        // URLs.
        final int rand = new Random().nextInt();
        this.url = baseAddr + "/testfolder/testvec_00512.bin?param=" + rand;
        this.handler = handler;
    }

    @Override
    public void cancel() {
        running = false;
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Exception ignored) { // NOPMD
        }
        try {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } catch (Exception ignored) { // NOPMD
        }
    }

    @Override
    public void run() {
        final Thread me = Thread.currentThread();
        int bytesRead;
        final byte[] buf = new byte[BUFFER_SIZE];

        // An interrupt or a cancel() made before this check ends the task before any request is
        // sent.
        while (!me.isInterrupted() && running) {
            final long now = SystemClock.elapsedRealtime();
            final long txBefore = TrafficStats.getTotalRxBytes();

            URL url = null;
            try {
                url = new URL(this.url);
                final long txNow = TrafficStats.getTotalRxBytes();
                final long connStart = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                e.getMessage();
                running = false;
                break;
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                final long txNow2 = TrafficStats.getTotalRxBytes();
                final long connElapsed = SystemClock.elapsedRealtime();
                connection.connect();
            } catch (Exception e) {
                e.getMessage();
                running = false;
                break;
            }

            try {
                final long txNow3 = TrafficStats.getTotalRxBytes();
                final long connElapsed2 = SystemClock.elapsedRealtime();
                final long readStart = SystemClock.elapsedRealtime();
                stream = connection.getInputStream();
                final long txNow4 = TrafficStats.getTotalRxBytes();
                final long connElapsed3 = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                e.getMessage();
                running = false;
                // getInputStream failed after connect succeeded; cancel() disconnects the open
                // connection here because the break skips the cleanup below.
                cancel();
                break;
            }

            try {
                final long iterStart = SystemClock.elapsedRealtime();
                bytesRead = stream.read(buf);
                final long iterElapsed = SystemClock.elapsedRealtime();
                // read returns -1 at the end of the body, so the loop stops there, on interrupt,
                // or once cancel clears running.
                while (bytesRead > 0 && !me.isInterrupted() && running) {
                    final long ts = SystemClock.elapsedRealtime();
                    bytesRead = stream.read(buf);
                    final long ts2 = SystemClock.elapsedRealtime();
                }
            } catch (Exception e) {
                e.getMessage();
                running = false;
                // A failed read, including one caused by cancel() closing the stream, releases
                // both stream and connection here because break skips the normal cleanup.
                cancel();
                break;
            }

            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (Exception ignored) { // NOPMD
            }

            // cancel() on another thread can set connection to null between the check and the
            // disconnect call; that surfaces as a NullPointerException, which is only logged.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (NullPointerException ex) {
                CoreMediator.logError(ex);
            }
            connection = null;
            // Ends the outer loop after one full download.
            running = false;
        }
        // Sent after every exit path with a null obj, so the receiver learns of the end even after
        // an error or cancellation.
        handler.obtainMessage(320, null).sendToTarget();
    }
}
