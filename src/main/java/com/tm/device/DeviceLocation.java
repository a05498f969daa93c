/*
 * Fills a device-info screen with the latest location fixes and GPS satellites, holding everything
 * in static fields. initView must be called first: it stores the root view, resets resultCodes and
 * then runs inflateViews, loadLocations and bindLocations in that order, each relying on what the
 * previous one set. loadLocations gathers one fix per provider and writes codes, 500 plus a fix's
 * index or 101 for the satellite list, which bindLocations turns into filled panes attached to
 * their containers. The coordinates it shows are kept for GpsMapOpener and NetworkMapOpener, which
 * read them when a pane is tapped.
 */
package com.tm.device;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.mobility.LocationTracker;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.ResourceIds;
import com.tm.resources.ColorResources;
import com.tm.resources.StringIds;
import com.tm.resources.LayoutIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Location information class
 */

@SuppressWarnings("unchecked")
public final class DeviceLocation {
	/**
	 * Panes inflated anew by each inflateViews call with no parent; bindLocations fills them and
	 * adds them to networkContainer and gpsContainer.
	 */
	static View networkView;
	static View gpsView;

	static LayoutInflater networkInflater;
	static LayoutInflater gpsInflater;

	static RelativeLayout networkContainer;
	static RelativeLayout gpsContainer;

	/**
	 * Coordinates last written into each pane, read by the map openers only when a pane is
	 * clicked; 0 means nothing has been shown, and initView does not reset them.
	 */
	static double lastGpsLatitude = 0;
	static double lastGpsLongitude = 0;
	static double lastNetworkLatitude = 0;
	static double lastNetworkLongitude = 0;

	static TextView networkDate;
	static TextView networkLongitude;
	static TextView networkLatitude;
	static TextView networkAccuracy;
	static TextView networkDateLabel;
	static TextView networkLongitudeLabel;
	static TextView networkLatitudeLabel;
	static TextView networkAccuracyLabel;

	static TextView gpsDate;
	static TextView gpsLongitude;
	static TextView gpsLatitude;
	static TextView gpsAltitude;
	static TextView gpsSpeedKmH;
	static TextView gpsSpeedMph;
	static TextView gpsAccuracy;
	static TextView gpsDateLabel;
	static TextView gpsLongitudeLabel;
	static TextView gpsLatitudeLabel;
	static TextView gpsAltitudeLabel;
	static TextView gpsSpeedLabel;
	static TextView gpsAccuracyLabel;

	/**
	 * Header line of each pane: the provider name or the not-available text.
	 */
	static TextView networkPeriod;
	static TextView gpsPeriod;

	/**
	 * locations holds one fix per distinct provider, in the order getAllProviders listed them;
	 * resultCodes lists what bindLocations draws, where 500 plus n points at locations.get(n) and
	 * 101 stands for the satellite list.
	 */
	static List locations;
	static List resultCodes;

	/**
	 * Twelve satellite views inflated per call; satelliteTextViews holds their text views flat,
	 * thirteen per view in the order added in inflateViews, and satelliteContainers holds the
	 * twelve slots those views go into, matched by index.
	 */
	static List satelliteViews;

	static List satelliteTextViews;
	static LayoutInflater satelliteInflater;
	static List satelliteContainers;

	static Context context;

	static RelativeLayout satelliteContainer;

	/**
	 * Four fixed decimals with US symbols, so the separator is a dot whatever the device locale;
	 * 52.520008 prints as 52.5200, and 0.5 as .5000 because the integer digits are optional.
	 */
	private static DecimalFormat coordinateFormat = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));

	/**
	 * Satellite snapshot taken from the tracker by loadLocations and read by bindLocations when it
	 * meets code 101.
	 */
	private static GpsStatus gpsStatus;
	static View rootView;

	/**
	 * Asks every provider the LocationManager lists for its last fix and numbers each accepted fix
	 * with consecutive codes from 500 in the shared resultCodes, which initView must have reset.
	 * For providers passive, gps and network where passive has no fix, gps gets 500 and network
	 * 501, so a code minus 500 is always the fix's index in locations.
	 */
	private static void loadLocations() {

		List locations = new ArrayList();
		List providers = new ArrayList();
		LocationTracker tracker;

		GpsStatus gpsStatus = null;
		LocationManager locationManager;
		try {
			locationManager = (LocationManager) CoreMediator.getContext().getSystemService(Context.LOCATION_SERVICE);

			tracker = CoreMediator.getInstance().getWifiData();

			int resultCode = 500;
			Location location;
			try {
				List<String> list = locationManager.getAllProviders();

				for (String prov : list) {
					// Each provider has its own catch, so one that throws, for instance a
					// SecurityException from getLastKnownLocation without location permission,
					// only drops that provider.
					try {
						location = locationManager.getLastKnownLocation(prov);
						// When the system has no last fix, the network and gps providers fall back
						// to fixes held by the tracker; any other provider without a fix is
						// skipped.
						if (location == null) {
							if (prov.equals("network")) {
								location = tracker.getNetworkLocation();
							} else if (prov.equals("gps")) {
								location = tracker.getGpsLocation();
							}
						}
						if (location == null) {
							continue;
						}
						// Duplicates are judged by the provider the fix reports, not by the name
						// queried, so a fallback fix reporting an already seen provider is dropped
						// and the first one wins.
						if (providers.contains(location.getProvider())) {
							continue;
						}
						providers.add(location.getProvider());
						locations.add(location);
						resultCodes.add(resultCode);
						resultCode++;

					} catch (Exception ignored) {
					}
				}
			} catch (Exception ignored) {
			}

			gpsStatus = null;

			try {
				// Added after all location codes, so bindLocations draws the satellites last; a
				// null status adds no code.
				gpsStatus = tracker.getGpsStatus2();

				if (gpsStatus != null) {
					resultCodes.add(101);
				}
			} catch (Exception ignored) {
			}

			// Both statics change only when the steps above complete; an exception from the
			// service or tracker lookup leaves the previous call's values in place.
			DeviceLocation.gpsStatus = gpsStatus;
			DeviceLocation.locations = locations;
		} catch (Exception ignored) {
		}

	}

	/**
	 * The given view must contain the Network, GPS and twelve Sat containers, since inflateViews
	 * looks them up through rootView.
	 */
	public static void initView(View view) {
		rootView = view;
		context = CoreMediator.getContext();

		// Reset before loadLocations, which appends to this list; without it the codes of earlier
		// calls would be drawn again.
		resultCodes = new ArrayList();

		inflateViews();

		loadLocations();

		bindLocations();

		// Both containers are shown even when no fix filled them.
		rootView.findViewById(ResourceIds.Network).setVisibility(View.VISIBLE);
		rootView.findViewById(ResourceIds.GPS).setVisibility(View.VISIBLE);

		NetworkMapOpener networkMapOpener = new NetworkMapOpener();
		GpsMapOpener gpsMapOpener = new GpsMapOpener();

		// The listeners take the stored coordinates at click time, so a tap opens whatever
		// bindLocations wrote last.
		gpsContainer.setOnClickListener(gpsMapOpener);
		networkContainer.setOnClickListener(networkMapOpener);
	}

	/**
	 * Walks resultCodes in order: 101 fills the satellite slots, 500 and above fills the network
	 * or GPS pane from locations, and other values are passed over. Each code has its own catch,
	 * so a failure while drawing one leaves the rest drawn.
	 */
	private static void bindLocations() {

		// With no codes only the default text stays visible; a single code hides it.
		if (resultCodes != null && !resultCodes.isEmpty()) {
			rootView.findViewById(ResourceIds.device_location_default_tv).setVisibility(View.GONE);

			for (int i = 0; i < resultCodes.size(); i++) {
				try {
					if ((Integer) resultCodes.get(i) == 101) {
						if (gpsStatus != null) {

							Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

							if (satellites != null) {
								// each satellite owns 13 consecutive text views
								int[] offsets = new int[]{0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120, 132, 144};

								// k counts satellites, and k + j + offsets[k] equals 13k + j, the
								// j-th text view of satellite k; for k = 2 the azimuth value, j =
								// 2, is entry 28. Only twelve views exist, so a thirteenth
								// satellite reads past the 156 entries and the exception ends the
								// loop through the catch below.
								int k = 0;
								for (GpsSatellite satellite : satellites) {

									((TextView) satelliteTextViews.get(k + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_satellite)
													+ " " + (k + 1));

									((TextView) satelliteTextViews.get(k + 1 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_azimuth));
									((TextView) satelliteTextViews.get(k + 2 + offsets[k])).setText(
											String.valueOf((int) satellite.getAzimuth()) + "°");
									((TextView) satelliteTextViews.get(k + 3 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_elevation));
									((TextView) satelliteTextViews.get(k + 4 + offsets[k])).setText(
											String.valueOf((int) satellite.getElevation()) + "°");
									((TextView) satelliteTextViews.get(k + 5 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_snr));
									((TextView) satelliteTextViews.get(k + 6 + offsets[k])).setText(
											String.valueOf(satellite.getSnr()));
									((TextView) satelliteTextViews.get(k + 7 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_prn));
									((TextView) satelliteTextViews.get(k + 8 + offsets[k])).setText(
											String.valueOf(satellite.getPrn()));
									((TextView) satelliteTextViews.get(k + 9 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_has_almanac));
									((TextView) satelliteTextViews.get(k + 10 + offsets[k])).setText(
											String.valueOf(satellite.hasAlmanac()));
									((TextView) satelliteTextViews.get(k + 11 + offsets[k])).setText(
											context.getString(StringIds.radioopt_device_view_location_gps_has_ephemeris));
									((TextView) satelliteTextViews.get(k + 12 + offsets[k])).setText(
											String.valueOf(satellite.hasEphemeris()));
									// Slot k receives satellite view k; inflateViews emptied the
									// slots, so repeated calls do not stack views.
									satelliteContainer = (RelativeLayout) satelliteContainers.get(k);
									satelliteContainer.addView((View) satelliteViews.get(k));

									k++;
								}
							}
						}
					} else if ((Integer) resultCodes.get(i) >= 500) {
						Location loc = null;

						try {
							// This date format takes the device's default locale, so month
							// abbreviations follow it, unlike the US-fixed coordinate format.
							SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
							DecimalFormat dcf = new DecimalFormat("0.#");
							// Without a location list both panes show the not-available text and
							// are attached without values.
							if (locations == null) {
								networkPeriod.setText(context
										.getString(StringIds.radioopt_device_view_location_notavail));
								gpsPeriod.setText(context.getString(StringIds.radioopt_device_view_location_notavail));
								networkContainer.addView(networkView);
								gpsContainer.addView(gpsView);
							} else {
								// A code minus 500 is the fix's index; code 501 reads
								// locations.get(1).
								loc = (Location) locations.get((Integer) resultCodes.get(i) - 500);

								if (loc == null) {
									networkPeriod.setText(context
											.getString(StringIds.radioopt_device_view_location_notavail));
									gpsPeriod.setText(context.getString(StringIds.radioopt_device_view_location_notavail));
									networkContainer.addView(networkView);
									gpsContainer.addView(gpsView);
								} else {
									// Only a gps fix writes the GPS header; network and any other
									// provider write the network header, so a later such provider
									// replaces an earlier one's text.
									if (loc.getProvider().equals("network")) {
										networkPeriod.setText(context
												.getString(StringIds.radioopt_device_view_location_network));
									} else if (loc.getProvider().equals("gps")) {
										gpsPeriod.setText("GPS");
									} else {
										networkPeriod.setText(loc.getProvider());
									}

									try {
										if (loc.getProvider().equals("gps")) {

											Bundle bundle = loc.getExtras();
											if (bundle != null) {
												Set set = bundle.keySet();
												Iterator iterator = set.iterator();

												while (iterator.hasNext()) {
													String key = (String) iterator.next();
													if (key.equals("satellites")) {

														gpsDateLabel.setText(context
																.getString(StringIds.radioopt_device_view_location_gps_satellites));
														gpsDate.setText(bundle.get(key).toString());
													} else {
														gpsDateLabel.setText(key);
														gpsDate.setText(bundle.get(key).toString());
													}
												}
											}
										}
									} catch (Exception ignored) {
									}

									// Date and coordinates go to the GPS pane for gps and to the
									// network pane for every other provider, and the shown values
									// are stored for the matching map opener.
									if (loc.getProvider().equals("gps")) {
										gpsDateLabel.setText(context.getString(StringIds.radioopt_general_date));
										gpsDate.setText(formatter.format(new Date(loc.getTime())));

										gpsLongitudeLabel.setText(context
												.getString(StringIds.radioopt_device_view_location_longitude));
										SpannableString longitude = new SpannableString(
												coordinateFormat.format(loc.getLongitude()));
										// Underlined and cyan, the coordinates mark the values a
										// tap on the pane opens in a map.
										longitude.setSpan(new UnderlineSpan(), 0, longitude.length(), 0);
										gpsLongitude.setText(longitude);
										gpsLongitude.setTextColor(CoreMediator.getContext().getResources()
												.getColor(ColorResources.radioopt_cyan));
										lastGpsLongitude = loc.getLongitude();

										gpsLatitudeLabel.setText(context
												.getString(StringIds.radioopt_device_view_location_latitude));
										SpannableString latitude = new SpannableString(
												coordinateFormat.format(loc.getLatitude()));
										latitude.setSpan(new UnderlineSpan(), 0, latitude.length(), 0);
										gpsLatitude.setText(latitude);
										gpsLatitude.setTextColor(CoreMediator.getContext().getResources()
												.getColor(ColorResources.radioopt_cyan));
										lastGpsLatitude = loc.getLatitude();
									} else {
										networkDateLabel.setText(context.getString(StringIds.radioopt_general_date));
										networkDate.setText(formatter.format(new Date(loc.getTime())));

										networkLongitudeLabel.setText(context
												.getString(StringIds.radioopt_device_view_location_longitude));
										SpannableString longitude = new SpannableString(
												coordinateFormat.format(loc.getLongitude()));
										longitude.setSpan(new UnderlineSpan(), 0, longitude.length(), 0);
										networkLongitude.setText(longitude);
										networkLongitude.setTextColor(CoreMediator.getContext().getResources()
												.getColor(ColorResources.radioopt_cyan));
										lastNetworkLongitude = loc.getLongitude();

										networkLatitudeLabel.setText(context
												.getString(StringIds.radioopt_device_view_location_latitude));
										SpannableString latitude = new SpannableString(
												coordinateFormat.format(loc.getLatitude()));
										latitude.setSpan(new UnderlineSpan(), 0, latitude.length(), 0);
										networkLatitude.setText(latitude);
										networkLatitude.setTextColor(CoreMediator.getContext().getResources()
												.getColor(ColorResources.radioopt_cyan));
										lastNetworkLatitude = loc.getLatitude();
									}

									// Altitude is shown only for GPS; dcf keeps at most one
									// decimal, so 123.46 prints as 123.5 m.
									if (loc.hasAltitude() && loc.getProvider().equals("gps")) {
										gpsAltitudeLabel.setText(context
												.getString(StringIds.radioopt_device_view_location_altitude));
										gpsAltitude.setText(dcf.format(loc.getAltitude()) + " m");
									}

									// Accuracy in meters goes to whichever pane the provider maps
									// to; 8.0 prints as 8 m.
									if (loc.hasAccuracy()) {
										if (loc.getProvider().equals("gps")) {
											gpsAccuracyLabel.setText(context
													.getString(StringIds.radioopt_device_view_location_accuracy));
											gpsAccuracy.setText(dcf.format(loc.getAccuracy()) + " m");
										} else {
											networkAccuracyLabel.setText(context
													.getString(StringIds.radioopt_device_view_location_accuracy));
											networkAccuracy.setText(dcf.format(loc.getAccuracy()) + " m");
										}
									}

									loc.hasBearing();

									// Speed arrives in meters per second; 3.6 turns it into km/h
									// and 2.236 into mph, truncated before formatting, so 10 m/s
									// shows 36 km/h and 22 mi/h.
									if (loc.hasSpeed() && loc.getProvider().equals("gps")) {
										float speed = loc.getSpeed();

										gpsSpeedLabel
												.setText(context.getString(StringIds.radioopt_device_view_location_speed));
										gpsSpeedKmH.setText(dcf.format((int) (speed * 3.6f)) + " km/h");
										gpsSpeedMph.setText(dcf.format((int) (speed * 2.236f)) + " mi/h");
									}

									// The pane is attached only after it is filled; providers
									// other than network and gps use the network pane.
									if (loc.getProvider().equals("network")) {
										networkContainer.addView(networkView);
									} else if (loc.getProvider().equals("gps")) {
										gpsContainer.addView(gpsView);
									} else {
										networkContainer.addView(networkView);
									}
								}
							}
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
			}
		} else {
			rootView.findViewById(ResourceIds.device_location_default_tv).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates fresh panes and twelve satellite views, caches their text views and empties every
	 * container under rootView, which must already be set, so bindLocations starts from blank
	 * slots.
	 */
	@SuppressWarnings("ConstantConditions")
	private static void inflateViews() {

		networkInflater = (LayoutInflater) CoreMediator.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		networkView = networkInflater.inflate(LayoutIds.elem_device_location_network, null);

		gpsInflater = (LayoutInflater) CoreMediator.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gpsView = gpsInflater.inflate(LayoutIds.elem_device_location_gps, null);

		networkDate = (TextView) networkView.findViewById(ResourceIds.txtDate);
		networkLongitude = (TextView) networkView.findViewById(ResourceIds.txtLongitude);
		networkLatitude = (TextView) networkView.findViewById(ResourceIds.txtLatitude);
		networkAccuracy = (TextView) networkView.findViewById(ResourceIds.txtAccuracy);

		networkDateLabel = (TextView) networkView.findViewById(ResourceIds.symbDate);
		networkLongitudeLabel = (TextView) networkView.findViewById(ResourceIds.symbLongitude);
		networkLatitudeLabel = (TextView) networkView.findViewById(ResourceIds.symbLatitude);
		networkAccuracyLabel = (TextView) networkView.findViewById(ResourceIds.symbAccuracy);

		gpsDate = (TextView) gpsView.findViewById(ResourceIds.txtGPSDate);
		gpsLongitude = (TextView) gpsView.findViewById(ResourceIds.txtGPSLongitude);
		gpsLatitude = (TextView) gpsView.findViewById(ResourceIds.txtGPSLatitude);
		gpsAltitude = (TextView) gpsView.findViewById(ResourceIds.txtGPSAltitude);
		gpsSpeedKmH = (TextView) gpsView.findViewById(ResourceIds.txtGPSSpeedKmH);
		gpsSpeedMph = (TextView) gpsView.findViewById(ResourceIds.txtGPSSpeedmH);
		gpsAccuracy = (TextView) gpsView.findViewById(ResourceIds.txtGPSAccuracy);

		gpsDateLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSDate);
		gpsLongitudeLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSLongitude);
		gpsLatitudeLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSLatitude);
		gpsAltitudeLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSAltitude);
		gpsSpeedLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSSpeedKmH);
		gpsAccuracyLabel = (TextView) gpsView.findViewById(ResourceIds.symbGPSAccuracy);

		networkPeriod = (TextView) networkView.findViewById(ResourceIds.txtPeriod);
		gpsPeriod = (TextView) gpsView.findViewById(ResourceIds.txt2Period);

		satelliteInflater = (LayoutInflater) CoreMediator.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		satelliteViews = new ArrayList();
		// Must match the twelve Sat ids below, because bindLocations pairs satelliteViews.get(k)
		// with satelliteContainers.get(k).
		int cntSatellites = 12;
		for (int i = 0; i < cntSatellites; i++) {
			satelliteViews.add(satelliteInflater.inflate(LayoutIds.elem_device_location_satellite, null));
		}

		satelliteTextViews = new ArrayList();

		// The add order fixes each view's place in its 13-entry block: 0 is the title, then label
		// and value pairs for azimuth, elevation, SNR, PRN, almanac and ephemeris, the same places
		// bindLocations writes.
		for (int i = 0; i < satelliteViews.size(); i++) {
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txt3Period));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbAzimut));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtAzimut));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbElevation));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtElevation));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbSNR));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtSNR));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbPrn));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtPrn));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbAlmanach));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtAlmanach));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.symbEphemerides));
			satelliteTextViews.add((TextView) ((View) satelliteViews.get(i)).findViewById(ResourceIds.txtEphemerides));
		}

		networkContainer = (RelativeLayout) rootView.findViewById(ResourceIds.Network);
		gpsContainer = (RelativeLayout) rootView.findViewById(ResourceIds.GPS);
		// The panes of the previous call are dropped, so each call shows one of each.
		networkContainer.removeAllViews();
		gpsContainer.removeAllViews();

		int[] ids = {ResourceIds.Sat1, ResourceIds.Sat2, ResourceIds.Sat3, ResourceIds.Sat4,
				ResourceIds.Sat5, ResourceIds.Sat6, ResourceIds.Sat7, ResourceIds.Sat8, ResourceIds.Sat9,
				ResourceIds.Sat10, ResourceIds.Sat11, ResourceIds.Sat12};

		satelliteContainers = new ArrayList();
		for (int id : ids) {
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(id);
			// Satellite slots are emptied the same way before their new views are added.
			rl.removeAllViews();
			satelliteContainers.add(rl);
		}
		new StringBuilder("myLayouts.size: ").append(satelliteContainers.size());
	}

}
