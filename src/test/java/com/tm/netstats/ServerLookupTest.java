package com.tm.netstats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.network2.ConnectionInfo;
import com.tm.resources.ResourceIds;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * A row's server lookup asks the IP geolocation service (core.url.iplocation) about the
 * remote address and shows the answer; its coordinates open in a map app. A failed lookup ends in
 * the error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLookupTest {

	@Test
	public void lookupShowsTheServerAndOpensItsPlace() throws Exception {
		StandInServer server = Harness.startServer();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket listening = new ServerSocket(0, 5, loopback);
		Socket client = new Socket(loopback, listening.getLocalPort());
		NetStatsActivity activity = Robolectric.buildActivity(NetStatsActivity.class).setup().get();
		Harness.idle(100);
		View row = null;
		for (int i = 0; row == null; i++) {
			if (((ConnectionInfo) activity.adaptr.getItem(i)).getLocalPort() == client.getLocalPort()) {
				row = activity.adaptr.getView(i, null, activity.getListView());
			}
		}

		// no location table yet: the service answers 500
		row.findViewById(ResourceIds.findServer).performClick();
		waitForDialog(d -> d.findViewById(ResourceIds.dialog_message) != null
				&& text(d, ResourceIds.dialog_message).startsWith("No information available"));

		Field salt = CodecUtils.class.getDeclaredField("IH");
		salt.setAccessible(true);
		Files.write(new File(server.dataDir(), "server.properties").toPath(), ("response.salt=" + salt.get(null)).getBytes());
		Files.write(new File(server.dataDir(), "iplocation.txt").toPath(), ("ip;cc;cn;rc;r;c;lat;lon;ctc;ct;cnt;o;tz\n"
				+ "127.0.0.0/8;AT;Austria;9;Wien;Vienna;48.2082;16.3738;1;2;3;Loopback Org;Europe/Vienna\n").getBytes());
		row.findViewById(ResourceIds.showDetails).performClick();
		Dialog info = waitForDialog(d -> d.findViewById(ResourceIds.ip_txt) != null);
		assertTrue(text(info, ResourceIds.ip_txt).endsWith("127.0.0.1"));
		assertEquals("AT", text(info, ResourceIds.countryCode_txt));
		assertEquals("Vienna", text(info, ResourceIds.city_txt));
		assertEquals("Loopback Org", text(info, ResourceIds.zipCode_txt));
		assertEquals("Europe/Vienna", text(info, ResourceIds.areaCode_txt));
		assertEquals("48.2082", text(info, ResourceIds.latitude_txt));

		info.findViewById(ResourceIds.latitude_txt).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=48.2082,16.3738", map.getData().toString());
		// Android 12 and later refuse a PendingIntent that names no mutability
		PendingIntent sent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, map,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertTrue(sent != null && shadowOf(sent).isImmutable());

		client.close();
		listening.close();
		server.stop();
	}

	private static Dialog waitForDialog(Predicate<Dialog> wanted) throws Exception {
		for (int i = 0; i < 100; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && wanted.test(dialog)) {
				return dialog;
			}
			Thread.sleep(50);
			Harness.idle(50);
		}
		throw new AssertionError("no such dialog");
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
