package com.tm.netstats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tm.Harness;
import com.tm.database.CodecUtils;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.resources.ResourceIds;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Every connection that the service can place is geolocated and drawn as a marker with a
 * route from the device's last place; coming back to the screen draws them afresh, and a failed lookup closes the wait dialog
 * and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NetStatsMapActivityTest {

	@Test
	public void connectionsAreGeolocatedOnTheMap() throws Exception {
		StandInServer server = Harness.startServer();
		Field salt = CodecUtils.class.getDeclaredField("IH");
		salt.setAccessible(true);
		Files.write(new File(server.dataDir(), "server.properties").toPath(), ("response.salt=" + salt.get(null)).getBytes());
		File table = new File(server.dataDir(), "iplocation.txt");
		// the service places the loopback addresses alone
		Files.write(table.toPath(), "ip;lat;lon\n127.0.0.0/8;48.2082;16.3738\n".getBytes());
		// rows to show: an IPv4 connection on the loopback, and one from an IPv6 socket, which its
		// tcp6 row names by the IPv4-mapped address
		ServerSocketChannel listening = ServerSocketChannel.open(StandardProtocolFamily.INET);
		listening.bind(new InetSocketAddress("127.0.0.1", 0));
		SocketChannel client = SocketChannel.open(StandardProtocolFamily.INET);
		client.connect(listening.getLocalAddress());
		SocketChannel peer = listening.accept();
		SocketChannel mapped = SocketChannel.open(StandardProtocolFamily.INET6);
		mapped.connect(new InetSocketAddress(InetAddress.getByName("::ffff:127.0.0.1"), ((InetSocketAddress) listening.getLocalAddress()).getPort()));
		SocketChannel mappedPeer = listening.accept();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(47.07);
		here.setLongitude(15.44);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		ActivityController<NetStatsMapActivity> screen = Robolectric.buildActivity(NetStatsMapActivity.class).setup();
		MapView map = (MapView) ((ViewGroup) screen.get().findViewById(ResourceIds.mapViewLayout)).getChildAt(0);
		waitForLookup(null);
		// every row the service places gets its marker, the IPv4-mapped one too, while the
		// listening socket's unset remote address is not placed
		Field shown = NetStatsMapActivity.class.getDeclaredField("connections");
		shown.setAccessible(true);
		List<?> rows = (List<?>) shown.get(screen.get());
		int placed = 0;
		for (Object row : rows) {
			placed += ProcNetParser.ipAddressToString(((ConnectionInfo) row).getRemoteAddress()).replace("::ffff:", "").startsWith("127.") ? 1 : 0;
		}
		assertTrue(placed >= 3 && placed < rows.size());
		assertEquals(placed, count(map, "PlainOverlay"));
		assertEquals(count(map, "PlainOverlay"), count(map, "RouteOverlay"));

		// back on the screen the map is drawn afresh: one set of routes, then the markers on top
		screen.pause().resume();
		waitForLookup(ShadowDialog.getLatestDialog());
		assertEquals(count(map, "PlainOverlay"), count(map, "RouteOverlay"));
		String order = "";
		for (Overlay overlay : map.getOverlays()) {
			order += overlay.getClass().getSimpleName().charAt(0);
		}
		assertTrue(order, order.matches("MR+P+"));

		// the service fails (HTTP 500 on a table without its "ip" column): the wait dialog closes
		// and the error is shown
		Files.write(table.toPath(), "lat;lon\n48.2;16.3\n".getBytes());
		Dialog before = ShadowDialog.getLatestDialog();
		screen.get().refreshNetStats(null);
		// the wait dialog comes first, with an empty message, while the request runs
		Harness.pump(() -> ShadowDialog.getLatestDialog() != before
				&& "No information available for the requested ip!".equals(((TextView) ShadowDialog
						.getLatestDialog().findViewById(ResourceIds.dialog_message)).getText().toString()));
		Dialog error = ShadowDialog.getLatestDialog();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertEquals(dialog == error, dialog.isShowing());
		}

		mappedPeer.close();
		mapped.close();
		peer.close();
		client.close();
		listening.close();
		server.stop();
	}

	/** Waits for the lookup's wait dialog to come and go. */
	private static void waitForLookup(Dialog before) throws Exception {
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(50);
			Harness.idle(50);
		}
	}

	private static int count(MapView map, String type) {
		int n = 0;
		for (Overlay overlay : map.getOverlays()) {
			n += overlay != null && overlay.getClass().getSimpleName().equals(type) ? 1 : 0;
		}
		return n;
	}
}
