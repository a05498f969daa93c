package com.tm.network2;

import static org.junit.Assert.*;

import android.app.ListActivity;
import android.net.TetheringManager;
import android.widget.ListAdapter;

import com.tm.Harness;
import com.tm.netstats.NetStatsActivity;
import com.tm.traffic.TetheringTracker;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/**
 * The connections screen lists the stand-in server's listening socket from /proc/net, and the byte
 * counters of a tethered interface (here the loopback) count a download from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectionsAndCountersTest.LoopbackTethering.class)
public class ConnectionsAndCountersTest {

	/** A device that tethers over the loopback interface. */
	@Implements(value = TetheringManager.class, isInAndroidSdk = false)
	public static class LoopbackTethering {
		@Implementation
		protected String[] getTetheredIfaces() {
			return new String[] { "lo" };
		}
	}

	@Test
	public void socketsAreListedAndInterfaceBytesCounted() throws Exception {
		StandInServer server = Harness.startServer();
		int port = new URL(server.baseUrl()).getPort();
		ListActivity screen = Robolectric.buildActivity(NetStatsActivity.class).setup().get();
		Harness.idle(1000);
		ListAdapter list = screen.getListView().getAdapter();
		boolean listening = false;
		for (int i = 0; i < list.getCount(); i++) {
			ConnectionInfo c = (ConnectionInfo) list.getItem(i);
			listening |= c.getLocalPort() == port && "LISTEN".equals(ProcNetParser.stateName(c.getState()));
		}
		assertTrue(listening);

		TetheringTracker tethering = new TetheringTracker();
		tethering.update();
		try (InputStream in = new URL(server.baseUrl() + "/testfolder/testvec_300.bin").openStream()) {
			while (in.read(new byte[8192]) >= 0) {
			}
		}
		tethering.update();
		assertTrue(String.valueOf(tethering.getRxDelta()), tethering.getRxDelta() >= 300 * 1024);
	}
}
