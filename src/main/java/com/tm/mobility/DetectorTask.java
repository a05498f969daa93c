/*
 * Runs mobility detection on a background thread: the first execute argument, a TreeMap, is passed
 * to MobilityDetector.detect on a detector built with this task's source. A message whose what
 * equals cancelWhat cancels the task, and a finished detection removes any such pending message.
 */
package com.tm.mobility;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalrerix.monitoring.CoreMediator;

import java.util.TreeMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class DetectorTask extends AsyncTask implements Handler.Callback {
    private final String tag = "RO.MobDetector.AsyncTask";

    private String source;
    private final int cancelWhat = 1;
    private Handler handler;
    private final long timeoutMs = 60000L;

    public DetectorTask(final String argSource) {
        super();
        this.source = argSource;

        // Handler(this) binds to the Looper of the constructing thread, so the task must be built
        // on a thread that has one.
        this.handler = new Handler(this);
    }

    @Override
    protected final Object doInBackground(final Object[] objects) {
        final MobilityDetector MobDetect = new MobilityDetector(this.source);
        MobDetect.detect((TreeMap) objects[0]);
        this.handler.removeMessages(this.cancelWhat);
        return "";
    }

    @Override
    public final boolean handleMessage(final Message message) {
        try {
            if (message.what == this.cancelWhat) {
                this.cancel(true);
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }

        return false;
    }

    @Override
    protected final void onPostExecute(final Object Result) {
    }
}
