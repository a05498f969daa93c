package com.tm.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.Harness;
import com.tm.resources.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device screen on a CDMA phone with mobile data and a GPS fix: the base station position in
 * its rows, one location pane after coming back to the screen, wide enough to show its values in a picture, the live signal level in the chart,
 * and a tap on the GPS pane opening the fix in a map app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreenTest {

	@Test
	public void deviceScreenShowsCellSignalAndLocation() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mSubtypeName", "UMTS");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		CdmaCellLocation cell = new CdmaCellLocation();
		cell.setCellLocationData(17, 691200, 41400, 4, 3);
		phone.setCellLocation(cell);
		Harness.startMonitoring();
		phone.setServiceState(new ServiceState());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.137);
		fix.setLongitude(11.575);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Harness.idle(1000);

		ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class).setup();
		screen.pause().stop().restart().start().resume();
		DeviceActivity device = screen.get();
		assertEquals(app.getString(com.tm.resources.StringIds.radioopt_device_view_wireless_BaseStationLatitude),
				((TextView) device.findViewById(ResourceIds.cdmaLat)).getText().toString());
		assertEquals("691200", ((TextView) device.findViewById(ResourceIds.txtcdmaLat)).getText().toString());
		assertEquals("41400", ((TextView) device.findViewById(ResourceIds.txtcdmaLon)).getText().toString());
		assertEquals(1, ((ViewGroup) device.findViewById(ResourceIds.GPS)).getChildCount());
		View screenView = device.getWindow().getDecorView();
		screenView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screenView.layout(0, 0, 480, 800);
		screenView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		TextView latitude = (TextView) device.findViewById(ResourceIds.txtGPSLatitude);
		assertTrue(latitude.getText().toString().contains("48"));
		assertTrue("latitude squeezed to " + latitude.getWidth() + " px",
				latitude.getWidth() >= latitude.getPaint().measureText(latitude.getText().toString()));

		phone.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-85, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr()));
		Harness.idle(100);
		assertEquals(85, device.signalHistory[0]);

		device.findViewById(ResourceIds.GPS).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=48.137,11.575", map.getDataString());
	}
}
