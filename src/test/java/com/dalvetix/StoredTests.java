package com.dalvetix;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.Harness;
import com.zalrerix.monitoring.CoreMediator;

import java.util.function.BooleanSupplier;

/** What the history tests share: results stored as a finished run stores them, and view look-ups. */
final class StoredTests {

    private StoredTests() {
    }

    /** Stores a result through the store a finished run uses; returns it. */
    static SpeedTestResult2 store(long time, String type, String name, int down, int up, double ping,
            double lat, double lon) {
        SpeedTestResult2 r = new SpeedTestResult2();
        r.setTimestamp(time);
        r.setNetworkType(type);
        r.setNetworkName(name);
        r.setDownloadSpeed(down);
        r.setUploadSpeed(up);
        r.setMinHigh(ping);
        r.setAvgHigh(ping + 5);
        r.setLatitude(lat);
        r.setLongitude(lon);
        r.setDownloadFeedback(down);
        r.setUploadFeedback(up);
        r.setPingFeedback((int) ping);
        CoreMediator.getInstance().addSpeedTest(r);
        return r;
    }

    static long[] storedTimes() {
        SpeedTestResult2[] all = CoreMediator.getInstance().getSpeedTestResults();
        long[] times = new long[all.length];
        for (int i = 0; i < all.length; i++) {
            times[i] = all[i].getTimestamp();
        }
        return times;
    }

    static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }

    /** The first view below root (itself included) that shows the text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while worker threads work, until the condition holds. */
    static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            Harness.idle(10);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }
}
