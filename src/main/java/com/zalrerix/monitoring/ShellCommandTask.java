/*
 * Wraps one run of a shell command as an AsyncTask that is also its own Handler.Callback. The
 * background thread starts the command and reads its output, while a Handler bound to the
 * constructing thread delivers the timeout.
 */
package com.zalrerix.monitoring;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.tm.calltrace.RilLogTrace;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Runs RilLogTrace.shellCommand off the main thread and sends message 5 to resultHandler once the
 * command prints any output. Message 1, posted 10 s after start, cancels the task.
 */
public final class ShellCommandTask extends AsyncTask implements Handler.Callback {
    private Handler timeoutHandler;
    Handler resultHandler;

    public ShellCommandTask(Handler handler) {
        this.resultHandler = handler;
        // new Handler(this) binds to the Looper of the thread that builds the task, so that thread
        // needs one, and the timeout is handled there.
        this.timeoutHandler = new Handler(this);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            if (this.timeoutHandler != null) {
                // The timeout is posted on every run and stays queued even when the command
                // finishes first; cancelling a finished AsyncTask returns false and changes
                // nothing.
                this.timeoutHandler.sendEmptyMessageDelayed(1, 10000L);
            }
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(RilLogTrace.shellCommand);
            BufferedInputStream inputStream = new BufferedInputStream(process.getInputStream());
            // Only whether bytes arrive matters; the buffer's contents are never read.
            byte[] buffer = new byte[90];
            int bytesRead;
            try {
                // stop at the first non-empty read or at end of stream
                do {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead == -1) {
                        bytesRead = 0;
                        break;
                    }
                } while (bytesRead <= 0);
            } finally {
                // Closing the stream and destroying the process happen whether the read loop ends
                // normally or throws.
                inputStream.close();
                process.destroy();
            }
            // End of stream with no bytes leaves bytesRead at 0, so message 5 is sent only when
            // the command printed something.
            if (bytesRead > 0 && this.resultHandler != null) {
                this.resultHandler.sendEmptyMessage(5);
            }
        } catch (IOException e) {
            CoreMediator.logError(e);
        }
        return null;
    }

    @Override
    public final boolean handleMessage(Message message) {
        try {
            if (message.what == 1) {
                // cancel(true) marks the task cancelled and interrupts its worker thread.
                cancel(true);
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
