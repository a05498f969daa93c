/*
 * Runs one HTTP GET download on the calling thread and measures it. Before each connection stage
 * it passes the controller a stage index (0 to 4), the elapsed-realtime clock and the device-wide
 * received-byte counter from TrafficStats. After that, each read's start time, end time and byte
 * count go into the SampleBuffer. run and cancel share the running flag, the stream and the
 * connection, so cancel can stop a download that is in progress. When run ends it always reports
 * an error code and message through recordError, with code 0 and an empty message if no stage
 * failed.
 */
package com.dalvetix;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.zalrerix.monitoring.CoreMediator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadSpeedTask extends StoppableTask {

  /**
   * Receives the stage samples, decides through checkProgress when reading may stop early, and
   * gets the final error report.
   */
  private final SpeedTestController callback;

  // Download URL
  private final String url;

  /**
   * Checked by both loops in run, and cleared by cancel and at the end of each pass, so the outer
   * loop makes at most one pass.
   */
  private boolean running = true;
  private InputStream inputStream = null;
  private HttpURLConnection connection = null;
  private final SampleBuffer timer;

  public DownloadSpeedTask(SpeedTestController callback, SampleBuffer timer, String url) {
    this.callback = callback;
    this.timer = timer;
    this.url = url;
  }

  @Override
  public void cancel() {
    // The flag is cleared before the stream is closed, so the read loop stops at its next check
    // even if closing fails.
    running = false;
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (Exception ignored) {
    }
    if (connection != null) {
      try {
        connection.disconnect();
        connection = null;
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void run() {
    // Stays 0 unless a stage fails: 501 for the URL, 502 for opening or connecting, 503 for
    // getting the stream, 505 for reading.
    int errorCode = 0;
    String errMsg = "";
    Thread curThread = Thread.currentThread();
    // 128 KiB (131072 bytes) per read call.
    byte[] buffer = new byte[131072];

    while ((!curThread.isInterrupted()) && (running)) {
      long sampleTime1 = SystemClock.elapsedRealtime();
      long txBytesNew = TrafficStats.getTotalRxBytes();
      callback.recordSample(0, sampleTime1, txBytesNew);

      URL urL;

      try {
        // Create URL object
        urL = new URL(url);

        // Save timer information
        txBytesNew = TrafficStats.getTotalRxBytes();
        sampleTime1 = SystemClock.elapsedRealtime();
        callback.recordSample(1, sampleTime1, txBytesNew);
      } catch (Exception e1) {
        // URL and connect failures only clear the flag; the stream and connection failures below
        // also call cancel to release what was opened.
        errMsg = e1.getMessage();
        running = false;
        errorCode = 501;
        break;
      }

      try {
        // Open connection to the URL
        this.connection = ((HttpURLConnection) urL.openConnection());
        this.connection.setRequestMethod("GET");

        // Save timer information
        txBytesNew = TrafficStats.getTotalRxBytes();
        sampleTime1 = SystemClock.elapsedRealtime();
        callback.recordSample(2, sampleTime1, txBytesNew);

        // Connect to the URL
        this.connection.connect();
      } catch (Exception e) {
        errMsg = e.getMessage();
        running = false;
        errorCode = 502;
        break;
      }

      try {
        // Save timer information
        txBytesNew = TrafficStats.getTotalRxBytes();
        sampleTime1 = SystemClock.elapsedRealtime();

        // This fresh clock reading is the one recorded for stage 3, which marks the moment after
        // connect() returned.
        long sampleTime2 = SystemClock.elapsedRealtime();
        callback.recordSample(3, sampleTime2, txBytesNew);

        this.inputStream = this.connection.getInputStream();

        long txBytesOld = TrafficStats.getTotalRxBytes();
        sampleTime2 = SystemClock.elapsedRealtime();
        callback.recordSample(4, sampleTime2, txBytesOld);
      } catch (Exception e) {
        errMsg = e.getMessage();
        cancel();
        errorCode = 503;
        break;
      }

      try {
        sampleTime1 = SystemClock.elapsedRealtime();
        // The first read is sampled before the loop, so a response with no body still yields one
        // sample, with a byte count of -1 or 0.
        int i = this.inputStream.read(buffer);
        long sampleTime2 = SystemClock.elapsedRealtime();

        timer.addSample(sampleTime1, sampleTime2, i);
        // Reading stops at end of stream (read returns -1), on interrupt, when cancel clears the
        // flag, or when checkProgress returns true.
        while ((i > 0) && (!curThread.isInterrupted()) && (this.running)) {
          sampleTime1 = SystemClock.elapsedRealtime();
          i = this.inputStream.read(buffer);
          sampleTime2 = SystemClock.elapsedRealtime();

          // Each sample holds one read's start time, end time and byte count, including the final
          // -1 at end of stream.
          timer.addSample(sampleTime1, sampleTime2, i);
          if (callback.checkProgress()) {
            break;
          }
        }
      } catch (Exception e) {
        errMsg = e.getMessage();
        cancel();
        errorCode = 505;
        break;
      }

      try {
        if (this.inputStream != null) {
          this.inputStream.close();
          this.inputStream = null;
        }
      } catch (Exception ignored) {
      }
      if (this.connection != null) {
        try {
          this.connection.disconnect();
        } catch (Exception e) {
          CoreMediator.logError(e);
        }
        this.connection = null;
      }
      // Clearing the flag here ends the outer loop after a single successful download.
      this.running = false;
    }

    // Reached on success and after every break, so the controller always receives a final report.
    callback.recordError(errorCode, errMsg);
  }
}
