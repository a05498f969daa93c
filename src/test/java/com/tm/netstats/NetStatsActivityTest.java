package com.tm.netstats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.network2.ConnectionInfo;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.ResourceIds;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The socket list read from the machine's /proc/net tables, a row with its app, state,
 * addresses and queues, the order by uid, the filter and the refresh interval set in the settings
 * dialog, and the automatic refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class NetStatsActivityTest {

	@Test
	public void socketListIsFilteredSortedAndRefreshed() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket listening = new ServerSocket(0, 5, loopback);
		Socket client = new Socket(loopback, listening.getLocalPort());
		Socket peer = listening.accept();
		// bytes the client does not read wait in its receive queue
		peer.getOutputStream().write(new byte[1234]);
		peer.getOutputStream().flush();
		Thread.sleep(200);

		NetStatsActivity activity = Robolectric.buildActivity(NetStatsActivity.class).setup().get();
		Harness.idle(100);
		int row = indexOf(activity, client.getLocalPort());
		ConnectionInfo connection = (ConnectionInfo) activity.adaptr.getItem(row);
		for (int i = 1; i < activity.adaptr.getCount(); i++) {
			assertTrue(((ConnectionInfo) activity.adaptr.getItem(i - 1)).getUid() <= ((ConnectionInfo) activity.adaptr.getItem(i)).getUid());
		}

		PackageManager pm = activity.getPackageManager();
		int uid = connection.getUid();
		if (uid > 12) {
			// the test machine's uid stands for the app's
			shadowOf(pm).setNameForUid(uid, activity.getPackageName());
		}
		View view = activity.adaptr.getView(row, null, activity.getListView());
		assertEquals(uid > 12 ? pm.getApplicationLabel(activity.getApplicationInfo()).toString() : "System",
				text(view, ResourceIds.Name));
		assertEquals("ESTABLISHED", text(view, ResourceIds.state_txt));
		assertTrue(text(view, ResourceIds.proto_txt).startsWith("tcp"));
		assertTrue(text(view, ResourceIds.remoteAddress_txt).endsWith("127.0.0.1:" + listening.getLocalPort()));
		assertEquals("1234", text(view, ResourceIds.rcvQ_txt));
		assertEquals(View.GONE, view.findViewById(ResourceIds.sendQ_txt).getVisibility());

		// settings: closing and listening sockets only
		activity.showConfigurationDialog(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Harness.idle(100);
		((Spinner) dialog.findViewById(ResourceIds.spinner_netstats_connection)).setSelection(2);
		Harness.idle(100);
		assertEquals(2, TmPreferences.getNetStatsSelection());
		assertEquals(-1, indexOf(activity, client.getLocalPort()));
		assertEquals(10, ((ConnectionInfo) activity.adaptr.getItem(indexOf(activity, listening.getLocalPort()))).getState());

		// refresh off, then every 3 s: a socket opened later shows up by itself
		Spinner interval = (Spinner) dialog.findViewById(ResourceIds.spinner_netstats_refresh_interval);
		interval.setSelection(5);
		Harness.idle(11000);
		assertEquals(-1, TmPreferences.getNetStatsRefreshInterval());
		interval.setSelection(0);
		Harness.idle(100);
		assertEquals(3000, TmPreferences.getNetStatsRefreshInterval());
		ServerSocket later = new ServerSocket(0, 5, loopback);
		Harness.idle(3000);
		assertTrue(indexOf(activity, later.getLocalPort()) >= 0);

		later.close();
		peer.close();
		client.close();
		listening.close();
	}

	private static int indexOf(NetStatsActivity activity, int localPort) {
		for (int i = 0; i < activity.adaptr.getCount(); i++) {
			if (((ConnectionInfo) activity.adaptr.getItem(i)).getLocalPort() == localPort) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
