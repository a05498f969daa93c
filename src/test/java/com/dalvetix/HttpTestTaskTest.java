package com.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tm.Harness;
import com.zalrerix.monitoring.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The engine's connection-setup test times a GET of core.conntest.url through HttpTestTask,
 * which reports to the engine (message 322); without a data connection the test counts as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTestTaskTest {

    @Test
    public void connectionSetupTestReportsToTheEngine() throws Exception {
        NetworkMonitor engine = Harness.startMonitoring();
        StandInServer server = Harness.startServer();
        Harness.write(server.dataDir(), "web/favicon.ico", new byte[] { 0, 0, 1, 0 });

        // The first test falls due half an hour after the engine starts, on its 60 s cycle.
        for (int i = 0; i < 31; i++) {
            Harness.idle(60000);
        }
        // HttpTestTask waits 30 s (the signal readings) before it reports.
        for (int i = 0; i < 500 && NetworkMonitor.countTracesSince(0) == 0; i++) {
            Thread.sleep(100);
            Harness.idle(100);
        }
        assertEquals(1, NetworkMonitor.countTracesSince(0));
        assertEquals(0, NetworkMonitor.countFailedTracesSince(0));

        // An hour later, with no data connection, the test is stored at once as a failed one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 61; i++) {
            Harness.idle(60000);
        }
        assertEquals(2, NetworkMonitor.countTracesSince(0));
        assertEquals(1, NetworkMonitor.countFailedTracesSince(0));
        assertEquals(true, engine.getLastSetupStoreTime() > 0);
    }
}
