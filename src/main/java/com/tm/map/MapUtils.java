/*
 * Static helpers for the map overlays: density-based offsets and popup sizes, popup views for
 * connections and speed tests, and lookup of a list item by the timestamp used as its marker
 * title. They also build the speed test share and delete view, produce random coordinate jitter,
 * convert a radius to a zoom level and scale bitmaps. Screen metrics come from CoreMediator's
 * context, so that context must exist before the density helpers run.
 */
package com.tm.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.dalvetix.SpeedTestHelper;
import com.dalvetix.SpeedTestResult2;
import com.dalvetix.SpeedTestShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MapUtils {

	/**
	 * Negative pixel offset that grows with screen density: low -67, medium -100, high -150, xhigh
	 * -200; xxhigh and any density not listed get -300.
	 */
	static int getDensityOffset() {
		int densityOffset = -300;
		Context context=CoreMediator.getContext();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			densityOffset = -67;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityOffset = -100;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			densityOffset = -150;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityOffset = -200;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			densityOffset = -300;
			break;
		default:
			densityOffset = -300;
			break;
		}
		
		return densityOffset;
	}
	
	/**
	 * Returns null for a null item. The title shows the package name, else the process name, else
	 * the uid text, and the second row shows the process name or stays blank. State, protocol and
	 * remote IP, rendered through ProcNetParser, go into the speed_map, speed_upload_map and
	 * pingmax_map views.
	 */
	static TableLayout createProcessOverlayView(Context context, ConnectionInfo processOverlayItem) {
		TableLayout result = null;

		if (processOverlayItem != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (TableLayout) inflater.inflate(LayoutIds.elem_netstats_mapview_overlay, null);
			String processName = processOverlayItem.getProcessName();
			String packageName = processOverlayItem.getPackageName();
			String state = ProcNetParser.stateName(processOverlayItem.getState());
			String protocol = processOverlayItem.getProtocol();
			String remoteIp = ProcNetParser.ipAddressToString(processOverlayItem.getRemoteAddress());

			TextView dateView = (TextView) result.findViewById(ResourceIds.date1);
			if (packageName != null && packageName.length() > 0) {
				dateView.setText(packageName);
			} else if (processName != null && processName.length() > 0) {
				dateView.setText(processName);
			} else {
				dateView.setText("unknown process (uid: " + processOverlayItem.getUid() + ")");
			}

			TextView networkView = (TextView) result.findViewById(ResourceIds.network1);
			if (processName != null && processName.length() > 0) {
				networkView.setText(processName);
			} else {
				networkView.setText("");
			}

			((TextView) result.findViewById(ResourceIds.speed_map)).setText(state);
			((TextView) result.findViewById(ResourceIds.speed_upload_map)).setText(protocol);
			((TextView) result.findViewById(ResourceIds.pingmax_map)).setText(remoteIp);
		}
		return result;
	}
	
	/**
	 * Returns null for a null item. A result with a share URL shows the URL as the title and hides
	 * the network row; otherwise the date and network label are shown. The download, upload and
	 * ping cells are each coloured by SpeedTestHelper.getRatingColor from the value and its
	 * feedback.
	 */
	static TableLayout createSpeedTestOverlayView(Context context, SpeedTestResult2 speedtestOverlayItem) {
		TableLayout result = null;

		if (speedtestOverlayItem != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (TableLayout) inflater.inflate(LayoutIds.elem_speedtest_mapview_overlay, null);

			// No locale is given, so month names follow the device default; the pattern puts two
			// spaces before the time.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd  HH:mm");
			String urlStr = speedtestOverlayItem.getShareUrl();
			if (urlStr != null && urlStr.length() > 0) {
				TextView dateView = (TextView) result.findViewById(ResourceIds.date1);
				dateView.setText(urlStr);
				((TableRow) result.findViewById(ResourceIds.row_network)).setVisibility(View.GONE);;
			} else {
				
				long time=speedtestOverlayItem.getTimestamp();
				String dateStr=sdf.format(new Date(time));
				((TextView) result.findViewById(ResourceIds.date_map)).setText(dateStr);

				String networkInfo = SpeedTestHelper.getNetworkLabel(speedtestOverlayItem);
				((TextView) result.findViewById(ResourceIds.network_map)).setText(networkInfo);
			}
			
			TextView dlTV=(TextView) result.findViewById(ResourceIds.speed_map);
			dlTV.setText(SpeedTestHelper.formatSpeedMbps(context, speedtestOverlayItem.getDownloadSpeed(), 1));
			dlTV.setBackgroundColor(SpeedTestHelper.getRatingColor(speedtestOverlayItem.getDownloadSpeed(),speedtestOverlayItem.getDownloadFeedback(),false));
			
			TextView ulTV=(TextView) result.findViewById(ResourceIds.speed_upload_map);
			ulTV.setText(SpeedTestHelper.formatSpeedMbps(context, speedtestOverlayItem.getUploadSpeed(), 1));
			ulTV.setBackgroundColor(SpeedTestHelper.getRatingColor(speedtestOverlayItem.getUploadSpeed(),speedtestOverlayItem.getUploadFeedback(),false));
		
			double pingBar=0;
		    // The primary ping is shown when download is faster, otherwise the secondary one. It
		    // is printed with one decimal in US locale but rated as a truncated int, e.g. 23.456
		    // shows "23.5" plus the unit and is rated as 23.
		    if(SpeedTestHelper.isDownloadFaster(speedtestOverlayItem)){
		        pingBar=speedtestOverlayItem.getPrimaryPing();
		    }else{
		        pingBar=speedtestOverlayItem.getSecondaryPing();
		    }
		    
		    String ms=" "+context.getResources().getString(StringIds.radioopt_speedo_history_unit_ms);
			String pingMsText=String.format(Locale.US,"%.1f", pingBar);
			String pingMsg=pingMsText+ ms;
			
			TextView pmTV=(TextView) result.findViewById(ResourceIds.pingmax_map);
			pmTV.setText(pingMsg);
			pmTV.setBackgroundColor(SpeedTestHelper.getRatingColor((int)pingBar,speedtestOverlayItem.getPingFeedback(),true));
			
		}
		return result;
	}
	
	 /**
	  * Linear search that returns the first result whose timestamp equals the marker key, or null
	  * when none match; items must not be null.
	  */
	 static SpeedTestResult2 findSpeedTestById(List items, long timestamp) {
		SpeedTestResult2 result = null;

		Iterator it = items.iterator();
		while (it.hasNext()) {
			SpeedTestResult2 st = (SpeedTestResult2) it.next();
			if (st.getTimestamp() == timestamp) {
				result = st;
				break;
			}
		}
		return result;
	}
	
	 /**
	  * Same search for incidents, matched on getBegin.
	  */
	 static Incident findMonitoringById(List items, long timestamp) {
		Incident result = null;

		Iterator it = items.iterator();
		while (it.hasNext()) {
			Incident incident = (Incident) it.next();
			if (incident.getBegin() == timestamp) {
				result = incident;
				break;
			}
		}
		return result;
	}
	
	 /**
	  * Popup width and height in pixels by density, e.g. high density gives 135x38; densities not
	  * listed keep the 270x76 default, which is also the xxhigh size.
	  */
	 static int[] getOverlaySize() {
		int[] size = { 270, 76 };
		
		Context context=CoreMediator.getContext();

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);

		
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			size[0] = 67;
			size[1] = 19;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size[0] = 90;
			size[1] = 25;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			size[0] = 135;
			size[1] = 38;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			size[0] = 180;
			size[1] = 51;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			size[0] = 270;
			size[1] = 76;
			break;

		}

		return size;
	}
	
	/**
	 * Same search for connections, matched on getTimestamp.
	 */
	static ConnectionInfo findTrafficById(List items, long timestamp) {
		ConnectionInfo result = null;

		Iterator it = items.iterator();
		while (it.hasNext()) {
			ConnectionInfo mos = (ConnectionInfo) it.next();
			if (mos.getTimestamp() == timestamp) {
				result = mos;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a null speed test. Otherwise it inflates the feedback layout and packs the
	 * test's speeds, chosen ping, timestamp, feedback values, position and network label into a
	 * Bundle under com.tm.speedtest keys. SpeedTestShare then binds the Facebook and share icons
	 * from that Bundle.
	 */
	public static RelativeLayout getFeedbackForSpeedTestsViewOption(Activity activity, final SpeedTestResult2 speedTest, final View.OnClickListener onDeleteClickListener) {
		RelativeLayout result = null;
		if (speedTest != null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = (RelativeLayout) inflater.inflate(
					LayoutIds.elem_speedtest_mapview_overlay_feedback, null);

			

			Bundle argument = new Bundle();
			argument.putInt("com.tm.speedtest.ul.measure",
					speedTest.getUploadSpeed());
			argument.putInt("com.tm.speedtest.dl.measure",
					speedTest.getDownloadSpeed());
			int pingMax = 0;
			// The ping is chosen as in createSpeedTestOverlayView but truncated to int here.
			if (SpeedTestHelper.isDownloadFaster(speedTest)) {
				pingMax = (int) speedTest.getPrimaryPing();
			} else {
				pingMax = (int) speedTest.getSecondaryPing();
			}
			argument.putInt("com.tm.speedtest.ping.measure", pingMax);

			argument.putLong("com.tm.speedtest.time.timestamp",
					speedTest.getTimestamp());

			argument.putInt("com.tm.speedtest.dl.feedback", speedTest.getDownloadFeedback());
			argument.putInt("com.tm.speedtest.ul.feedback",
					speedTest.getUploadFeedback());
			argument.putInt("com.tm.speedtest.ping.feedback",
					speedTest.getPingFeedback());

			argument.putDouble("com.tm.speedtest.location.latitude", speedTest.getLatitude());
			argument.putDouble("com.tm.speedtest.location.longitude", speedTest.getLongitude());
			String networkInfo = SpeedTestHelper.getNetworkLabel(speedTest);

			argument.putString("com.tm.speedtest.network.info", networkInfo);

			SpeedTestShare helperl = new SpeedTestShare(argument);
			ImageView imageViewFacbook = (ImageView) result.findViewById(ResourceIds.facebook_icon);
			helperl.bindFacebookShare(imageViewFacbook, activity);

			helperl.bindShareClick((ImageView) result.findViewById(ResourceIds.twitter_icon));
			
			// The delete icon is shown and wired only when a listener is given; otherwise it keeps
			// the layout's own visibility.
			if(onDeleteClickListener!=null){
				ImageView imageViewDelete = (ImageView) result.findViewById(ResourceIds.delete_icon);
				imageViewDelete.setVisibility(View.VISIBLE);
				imageViewDelete.setOnClickListener(new DeleteClickListener(onDeleteClickListener, activity));
				
			}
		}
		return result;
	}

	/**
	 * Random integer from min to max inclusive, scaled by 0.0001 degrees, e.g. min -5 and max 5
	 * give -0.0005 to 0.0005. max must not be below min, or nextInt gets a bound that is not
	 * positive and throws.
	 */
	public static double getOffsetLat(int min, int max) {
		int randomZeroMax = new Random().nextInt((max - min) + 1) + min;
		double coordinate = (double) randomZeroMax * 0.0001;
		return coordinate;
	}

	/**
	 * Same calculation as getOffsetLat, with its own Random.
	 */
	public static double getOffsetLon(int min, int max) {
		int randomZeroMax = new Random().nextInt((max - min) + 1) + min;
		double coordinate = (double) randomZeroMax * 0.0001;
		return coordinate;
	}

	
	/**
	 * Radii under 40 map to 21 and radii over 40000000 map to 0. In between, the zoom is 13 minus
	 * log2(radius / 10000), rounded, e.g. 10000 gives 13, 20000 gives 12, 2500 gives 15 and 40
	 * gives 21.
	 */
	public static int getZoomLevelForRegionRadius(int regionRadiusMeters) {
		 int zoomLevel = 13;
			
		 if (regionRadiusMeters < 40) {
			 zoomLevel = 21;
		 } else if (regionRadiusMeters > 40000000) {
			 zoomLevel = 0;
		 } else {
			 // zoom level 13 fits a radius of about 10 km; each level halves it
			 zoomLevel = (int) Math.round(13.0 - Math.log(regionRadiusMeters / 10000.0)
					 / Math.log(2.0));
		 }
		 
		 return zoomLevel;
	}
	 
	 public static Drawable scaleImage (Drawable image, float scaleFactor, Context context) {
		 // Null and non-bitmap drawables are returned unchanged. Otherwise the bitmap is resized
		 // from the drawable's intrinsic size without filtering, e.g. 48x64 at 0.5 becomes 24x32.
		 if ((image == null) || !(image instanceof BitmapDrawable)) {
			 return image;
		 }

		 Bitmap b = ((BitmapDrawable)image).getBitmap();

		 int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
		 int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);

		 Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

		 image = new BitmapDrawable(context.getResources(), bitmapResized);

		 return image;
	 }
}
