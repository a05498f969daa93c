/*
 * Runs the system ping command for one host on a worker thread, collects its standard output and
 * posts the parsed PingResult to the Handler. cancel() stops the loop and releases the stream,
 * buffer and process. run() also calls cancel() itself at the end. The loop body runs at most once
 * because running is cleared at its end.
 */
package com.dalvetix;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class PingTask extends StoppableTask {
    private final Handler handler;
    private final String host;
    private boolean running = true;
    private Process process = null;
    private InputStream processOutput = null;
    private ByteArrayOutputStream outputBuffer = null;

    public PingTask(Handler handler, String host) {
        super();
        this.handler = handler;
        this.host = host;
    }

    @Override
    public final void cancel() {
        this.running = false;

        if (this.processOutput != null) {
            try {
                this.processOutput.close();
            } catch (IOException e) {
            }
        }

        if (this.outputBuffer != null) {
            try {
                this.outputBuffer.close();
            } catch (IOException e) {
            }
        }

        if (this.process != null) {
            this.process.destroy();
        }
    }

    @Override
    public final void run() {
        String errorMessage = "";
        int errorCode = 0;

        Thread currentThread = Thread.currentThread();

        while (!currentThread.isInterrupted() && this.running) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // No shell is used; each array element reaches the command as a single argument.
                this.process = runtime.exec(new String[]{"ping",  "-c 5", this.host});
            } catch (Exception e) {
                errorMessage = e.getMessage();
                errorCode = 506;
                this.running = false;  // can't execute ping command
                break;
            }

            if (this.process != null) {
                try {
                    // Message 302 signals that the command has started, before this thread blocks
                    // until the process exits.
                    this.handler.sendEmptyMessage(302);
                    this.process.waitFor();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    errorCode = 506;
                    this.running = false;  // can't wait ping command
                    break;
                }

                try {
                    // Output is read only after the process has exited.
                    this.processOutput = this.process.getInputStream();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    errorCode = 503;
                    this.running = false;
                    break;
                }

                byte[] buffer = new byte[1024];
                int readBytes = 0;

                this.outputBuffer = new ByteArrayOutputStream();

                // Keeps reading until read returns -1 at end of stream.
                while (readBytes >= 0) {
                    try {
                        readBytes = this.processOutput.read(buffer);
                        if (readBytes > 0) {
                            this.outputBuffer.write(buffer, 0, readBytes);
                        }
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                        errorCode = 503;
                        this.running = false;  // can't read ping output
                        break;
                    }
                }
            } else {
                errorMessage = "Ping failed";
                errorCode = 503;
            }

            this.running = false;  // no more retries
        }

        // Releases the output stream and the process once the run is over.
        this.cancel();

        // Closing a ByteArrayOutputStream has no effect, so its contents stay readable after
        // cancel(). When exec or waitFor failed, no buffer exists, and the null output makes the
        // parser set error 506.
        String outputText = this.outputBuffer != null ? this.outputBuffer.toString() : null;
        PingResult result = PingParser.parsePingResult(outputText, host, errorCode, errorMessage);

        // Message 304 is sent on every path out of the loop, including errors.
        this.handler.obtainMessage(304, result).sendToTarget(); // ping completed
    }
}
