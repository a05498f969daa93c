/*
 * Map screen that loads reported network incidents near the user, draws them as markers with a
 * filter menu, and lists the user's own tickets. onResume disables the new-incident button and
 * starts a background feedback request with the last location and a handler bound to this
 * activity. handleMessage then parses the JSON reply, fills the map and re-enables the button;
 * only code 601 decides whether reporting is allowed. Incident type indexes 0 to 3 and status 0
 * (open) or 1 (resolved) select string array entries, marker drawables and filters. The static
 * helpers are shared with the click listeners that receive this activity.
 */
package com.tm.quality;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.tm.database.CodecUtils;
import com.tm.database.DialogFactory;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.NetworkUtils;
import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;
import com.tm.map.MapMenuItem;
import com.tm.map.MapUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.IncidentManager;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.chart.TabBarController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityUserFeedback extends MapActivity implements Handler.Callback {
	protected final String logTag = "RO.QualityUserFeedback";

	/**
	 * Wait dialog created in onResume and dismissed by handleMessage or onDestroy. The previous
	 * one is dismissed first, so a repeated onResume leaves no dialog behind.
	 */
	private AlertDialog progressDialog;

	private IncidentMapOverlay overlay;

	/**
	 * Labels indexed by Incident type and status, loaded in onCreate; every incident's type and
	 * status must be a valid index into them.
	 */
	String[] incidentTypes;
	String[] incidentStates;

	/**
	 * Set by updateMyIncidents; ResolveClickListener reports resolved incidents through it when it
	 * is not null.
	 */
	IncidentManager incidentSource;

	List myIncidents;
	
	private AddTicketDialog newIncidentDialog;
	
	/**
	 * Passed to AddTicketDialog. It is false after each onResume and is set true only by a 601
	 * reply while a mobile network is connected.
	 */
	private boolean canReport = false;

	@Override
	protected void onResume() {
		super.onResume();

		TabBarController.getInstance(this).setup();

		// disable the report new ticket button until the incident
		// request has returned
		RelativeLayout btnNewFailure = (RelativeLayout) findViewById(ResourceIds.new_failure);
		btnNewFailure.setEnabled(false);
		btnNewFailure.setClickable(false);
		btnNewFailure.setPressed(true);
		
		canReport = false;

		// Created on the UI thread, so messages sent from the feedback thread are handled by
		// handleMessage on the UI thread.
		Handler h = new Handler(this);

		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = DialogFactory.createWaitDialog(this);

		Location l = CoreMediator.getLastLocation();

		if (l != null) {
			double lat = l.getLatitude();
			double lon = l.getLongitude();
			Thread t = new Thread(new ImmediateFeedbackRunnable(this, h, lat, lon));
			t.start();
		} else {
			// Without a location no request is made. An empty 601 takes the normal reply path,
			// where the empty text fails to parse, so the map shows zero incidents and the button
			// is enabled.
			h.obtainMessage(601, new String()).sendToTarget();
		}
		
		// check if there are any tickets from the same user
		// and display them
		updateMyIncidents();
	}
	
	/**
	 * Status 0 (open) gets the voice gradient, and any other status gets the network gradient.
	 */
	private static int getStateBackground(int state) {
		return state == 0 ? Drawable2.gradient_voice_1 : Drawable2.gradient_network_1;
	}
	
	/**
	 * Time left until 24 hours after begin, in ms, then divided down to seconds. A begin 2 hours
	 * ago gives 22 hours, 79200 seconds; a begin over a day ago gives a negative value.
	 */
	private static String formatExpiry(long ts) {
		ts = (ts - System.currentTimeMillis() + 1000l * 60 * 60 * 24);
		return CodecUtils.formatDurationShort(ts / 1000) + " [hh:mm]";
	}
	
	/**
	 * Parses the reply into Incident objects. It returns null when the text is not valid JSON, has
	 * no "incidents" array or any item fails to read, which drops items already parsed. Absent
	 * keys leave the Incident's defaults.
	 */
	private static List parseIncidents(String xml) {
		List result = null;
		try {
			JSONObject obj = new JSONObject(xml);

			if (obj.has("incidents")) {
				JSONArray list = obj.getJSONArray("incidents");
				result = new ArrayList();
				for (int i=0; i<list.length(); i++) {
					Incident incident = new Incident();
					JSONObject item = list.getJSONObject(i);
					if (item.has("lat")) {
						// Coordinates are shifted by the MapUtils offsets before they are stored.
						incident.setLatitude(item.getDouble("lat") + MapUtils.getOffsetLat(0, 6));
					}
					if (item.has("lng")) {
						incident.setLongitude(item.getDouble("lng") + MapUtils.getOffsetLon(0, 10));
					}
					if (item.has("type")) {
						incident.setType(item.getInt("type"));
					}
					// Several keys go into Incident fields of other names: provider into cell
					// info, last into the resolved time, count into the network type, binLat into
					// accuracy and binLng into altitude. Readers must use the matching getters.
					if (item.has("provider")) {
						incident.setCellInfo(item.getString("provider"));
					}
					if (item.has("begin")) {
						incident.setBegin(item.getLong("begin"));
					}
					if (item.has("last")) {
						incident.setResolvedTime(item.getLong("last"));
					}
					if (item.has("count")) {
						incident.setNetworkType(item.getInt("count"));
					}
					if (item.has("providerName")) {
						incident.setOperator(item.getString("providerName"));
					}
					if (item.has("active")) {
						// active 1 maps to status 0 (open), and any other value maps to 1
						// (resolved).
						incident.setStatus(item.getInt("active") == 1 ? 0 : 1);
					}
					if (item.has("binLat")) {
						incident.setAccuracy(item.getDouble("binLat"));
					}
					if (item.has("binLng")) {
						incident.setAltitude(item.getDouble("binLng"));
					}
					result.add(incident);
				}
			}
		} catch (JSONException e) {
			CoreMediator.logError(e);
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the incidents of one type and status in their original order. A null list gives
	 * null, which callers pass on to loadIncidents, and no match gives an empty list.
	 */
	static List filterIncidents(List items, int type, int state) {
		List result = new ArrayList();
		if (items == null) {
			result = null;
		} else {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				Incident i = (Incident)it.next();
				if (i.getType() == type && i.getStatus() == state) {
					result.add(i);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the details dialog for one incident; only open incidents (status 0) get a resolve
	 * button wired to ResolveClickListener.
	 */
	static void showIncidentDetails(QualityUserFeedback feedback, Incident incident) {
		DialogOptions options = new DialogOptions();
		options.setTitle(feedback.incidentTypes[incident.getType()]);
		options.setCancelText(feedback.getString(StringIds.radioopt_general_cancel));
		options.setCancelListener(DialogHelper.createDismissListener());
		if (incident.getStatus() == 0) {
			// open incidents can be marked as resolved
			options.setPositiveText(feedback.getString(StringIds.radioopt_quality_mark_as_resolved));
			options.setPositiveListener(new ResolveClickListener(feedback, incident));
		}

		View content = feedback.getLayoutInflater().inflate(LayoutIds.dialog_quality_show_ticket, null);

		TextView locationView = (TextView) content.findViewById(ResourceIds.location_value);
		// US symbols keep a dot as the decimal separator in every locale. The pattern rounds to
		// four decimals and drops a zero integer part, e.g. 0.5 becomes .5000.
		DecimalFormat format = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));
		String location = format.format(incident.getLatitude()) + ", " + format.format(incident.getLongitude());
		SpannableString underlined = new SpannableString(location);
		underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
		locationView.setText(underlined);
		locationView.setTextColor(feedback.getResources().getColor(ColorResources.radioopt_cyan));
		// Tapping the coordinates is handled by LocationIntentClickListener.
		locationView.setOnClickListener(new LocationIntentClickListener(feedback, incident));

		// operator of the current network, falling back to its numeric code
		TextView providerView = (TextView) content.findViewById(ResourceIds.provider_value);
		ServiceState serviceState = CoreMediator.getInstance().getServiceState();
		// N/A remains only when there is no service state.
		String provider = "N/A";
		if (serviceState != null) {
			String operatorNumeric = serviceState.getOperatorNumeric();
			provider = serviceState.getOperatorAlphaLong();
			if (provider == null || provider.length() <= 0) {
				provider = operatorNumeric;
			}
		}
		providerView.setText(provider);

		((TextView) content.findViewById(ResourceIds.begin_value))
				.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(incident.getBegin())));
		((TextView) content.findViewById(ResourceIds.expire_value)).setText(formatExpiry(incident.getBegin()));

		TextView stateView = (TextView) content.findViewById(ResourceIds.state_value);
		stateView.setText(feedback.incidentStates[incident.getStatus()]);
		stateView.setBackgroundResource(getStateBackground(incident.getStatus()));

		options.setContent(content);
		DialogHelper.showDialog(feedback, options);
	}

	/**
	 * Shows one summary row per incident in a dialog, and each row opens ConfirmClickListener for
	 * its incident. An empty list gives an empty dialog.
	 */
	static void showMyIncidents(QualityUserFeedback feedback, List incidents) {
		RelativeLayout container = new RelativeLayout(feedback);
		int lastId = 0;
		for (int i = 0; i < incidents.size(); i++) {
			Incident incident = (Incident) incidents.get(i);
			View row = LayoutInflater.from(feedback.getBaseContext())
					.inflate(LayoutIds.elem_quality_incident_summary, null);
			int type = incident.getType();
			((TextView) row.findViewById(ResourceIds.type_txt)).setText(feedback.incidentTypes[type]);
			int state = incident.getStatus();
			TextView stateView = (TextView) row.findViewById(ResourceIds.state_txt);
			stateView.setText(feedback.incidentStates[state]);
			stateView.setBackgroundResource(getStateBackground(state));
			((TextView) row.findViewById(ResourceIds.expire_txt)).setText(formatExpiry(incident.getBegin()));
			row.setOnClickListener(new ConfirmClickListener(feedback, incident));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// the separator is shown between rows only
			if (i + 1 < incidents.size()) {
				row.findViewById(ResourceIds.center).setVisibility(View.VISIBLE);
			} else {
				row.findViewById(ResourceIds.center).setVisibility(View.GONE);
			}
			// stack each row below the previous one
			if (i == 0) {
				// The first row keeps its inflated id. Each later row gets the previous id plus
				// one and is placed below it, e.g. ids 100, 101, 102, each under the one before.
				lastId = row.getId();
			} else {
				params.addRule(RelativeLayout.BELOW, lastId);
				row.setId(lastId + 1);
				lastId++;
			}
			container.addView(row, params);
		}

		DialogOptions options = new DialogOptions();
		options.setTitle(feedback.getString(StringIds.radioopt_quality_my_incidents));
		options.setContent(container);
		options.setPositiveText(feedback.getString(StringIds.radioopt_general_ok));
		options.setPositiveListener(DialogHelper.createDismissListener());
		DialogHelper.showDialog(feedback, options);
	}
	
	/**
	 * Each tap creates a new AddTicketDialog with the current canReport; onDestroy dismisses only
	 * the dialogs of the latest one.
	 */
	public void onClickReportNewIncident(View v) {
		newIncidentDialog = new AddTicketDialog(this, canReport);
		newIncidentDialog.start();
	}

	/**
	 * Called from handleMessage once a reply arrives, undoing the disabling done in onResume.
	 */
	private void enableNewIncidentButton() {
		RelativeLayout btn = (RelativeLayout) this.findViewById(ResourceIds.new_failure);
		btn.setEnabled(true);
		btn.setClickable(true);
		btn.setPressed(false);
	}

	/**
	 * Does nothing when the overlay is null. Otherwise it sets the headline to the total count,
	 * resolved incidents included, closes any open menu, draws all markers and builds the menu.
	 * The menu holds satellite, all incidents, then one item per incident type 0 to 3, titled from
	 * the types array.
	 */
	private void showIncidentMap(List incidents, IncidentMapOverlay m) {
		// One marker shared by every loadIncidents call and menu listener.
		MapMarker this_marker = new MapMarker();
		this_marker.setLevel(1);

		if (m != null) {
			TextView t = (TextView) this.findViewById(ResourceIds.txtHeadline);
			if (incidents != null && incidents.size() > 0) {
				t.setText(this.getResources().getString(StringIds.radioopt_quality_incident_map_title) + ": " + incidents.size());
			} else {
				t.setText(this.getResources().getString(StringIds.radioopt_quality_incident_map_title) + ": " + "0");
			}
			
			m.closeMenu();

			addIncidentMarkers(incidents, m, this_marker);

			// menu
			List menu = new ArrayList();
			
			MapMenuItem btnSatellite = new MapMenuItem();
			btnSatellite.setTitle(this.getString(StringIds.radioopt_device_view_location_gps_satellite));
			btnSatellite.setIconResource(Drawable2.icon_map_satellite);
			btnSatellite.setClickListener(new ToggleSelectionClickListener(this, m));
			menu.add(btnSatellite);
			
			MapMenuItem btnAll = new MapMenuItem();
			btnAll.setTitle(this.getString(StringIds.radioopt_quality_map_all_incidents));
			btnAll.setIconResource(Drawable2.marker_quality_summary);
			btnAll.setClickListener(new MapFilterClickListener(this, m, incidents, this_marker));
			menu.add(btnAll);

			// The four titles require the types array to have at least four entries.
			String[] incidentTypes = this.getResources().getStringArray(
					PreferenceResources.radioopt_quality_incident_types);
			
			MapMenuItem btnHighlightNoCoverage = new MapMenuItem();
			btnHighlightNoCoverage.setTitle(incidentTypes[0]);
			btnHighlightNoCoverage
			        .setIconResource(Drawable2.marker_quality_no_coverage_v3);
			btnHighlightNoCoverage.setTextColor(this.getResources().getColor(
			        ColorResources.radioopt_cyan));
			btnHighlightNoCoverage.setClickListener(new MapClearClickListener(
			        this, m, incidents, this_marker));
			menu.add(btnHighlightNoCoverage);

			MapMenuItem btnHighlightVoiceNoCall = new MapMenuItem();
			btnHighlightVoiceNoCall.setTitle(incidentTypes[1]);
			btnHighlightVoiceNoCall
			        .setIconResource(Drawable2.marker_quality_voice_no_call_v3);
			btnHighlightVoiceNoCall.setTextColor(this.getResources().getColor(
			        ColorResources.radioopt_cyan));
			btnHighlightVoiceNoCall.setClickListener(new MapResetClickListener(
			        this, m, incidents, this_marker));
			menu.add(btnHighlightVoiceNoCall);

			MapMenuItem btnHighlightVoiceBadquality = new MapMenuItem();
			btnHighlightVoiceBadquality.setTitle(incidentTypes[2]);
			btnHighlightVoiceBadquality
			        .setIconResource(Drawable2.marker_quality_voice_bad_quality_v3);
			btnHighlightVoiceBadquality.setTextColor(this.getResources()
			        .getColor(ColorResources.radioopt_cyan));
			btnHighlightVoiceBadquality
			        .setClickListener(new MapRefreshClickListener(this, m,
			                incidents, this_marker));
			menu.add(btnHighlightVoiceBadquality);

			MapMenuItem btnHighlightDataNoConnection = new MapMenuItem();
			btnHighlightDataNoConnection.setTitle(incidentTypes[3]);
			btnHighlightDataNoConnection
			        .setIconResource(Drawable2.marker_quality_data_no_connection_v3);
			btnHighlightDataNoConnection.setTextColor(this.getResources()
			        .getColor(ColorResources.radioopt_cyan));
			btnHighlightDataNoConnection
			        .setClickListener(new MapExportClickListener(this, m,
			                incidents, this_marker));
			menu.add(btnHighlightDataNoConnection);

			m.showMenu(menu);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutIds.activity_quality_user_feedback);

		// The overlay is created before the incident arrays are loaded; onBackPressed, onDestroy
		// and showIncidentMap use it.
		overlay = new IncidentMapOverlay(this);

		overlay.refresh();

		this.incidentTypes = this.getApplicationContext().getResources()
		        .getStringArray(PreferenceResources.radioopt_quality_incident_types);
		this.incidentStates = this.getApplicationContext().getResources()
		        .getStringArray(
		                PreferenceResources.radioopt_quality_incident_states);
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the overlay menu when it is open. Otherwise it leaves the activity.
		if (overlay != null && overlay.isMenuOpen()) {
			overlay.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs still open at destruction are dismissed, first those held by the last
		// AddTicketDialog and then the wait dialog, before the overlays are cleared.
		super.onDestroy();
		
		// clean resources
		if (newIncidentDialog != null) {
			if (newIncidentDialog.dialog != null) {
				newIncidentDialog.dialog.dismiss();
			}
			if (newIncidentDialog.settingsDialog != null) {
				newIncidentDialog.settingsDialog.dismiss();
			}
			if (newIncidentDialog.pendingDialog != null) {
				newIncidentDialog.pendingDialog.dismiss();
			}
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		overlay.clearOverlays();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reloads the user's recent tickets from the engine and shows the my-incidents button only
	 * when there is at least one; a null result from getRecentTickets hides it. Without an engine,
	 * fields and button are left unchanged.
	 */
	final void updateMyIncidents() {
		NetworkMonitor e = CoreMediator.getEngine();
		if (e != null) {
			incidentSource = e.getEventSummary();
			// This empty list stands when there is no incident source, so on that path myIncidents
			// is not null afterward.
			this.myIncidents = new ArrayList();
			if (incidentSource != null) {
				this.myIncidents = incidentSource.getRecentTickets();
			}
			if (this.myIncidents != null && this.myIncidents.size() > 0) {
				RelativeLayout btn = (RelativeLayout) this
						.findViewById(ResourceIds.my_incidents);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new CommentClickListener(this));
			} else {
				RelativeLayout btn = (RelativeLayout) this
						.findViewById(ResourceIds.my_incidents);
				btn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each per-type helper pauses the overlay, then loads resolved markers (status 1) before open
	 * ones (status 0), each with its own drawable.
	 */
	static void showNoCoverageIncidents(List incidents, IncidentMapOverlay overlay, MapMarker this_marker) {
		overlay.pause();
		overlay.loadIncidents(filterIncidents(incidents, 0, 1),
				Drawable2.marker_quality_no_coverage_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 0, 0),
				Drawable2.marker_quality_no_coverage_v3, this_marker);
	}

	static void showVoiceNoCallIncidents(List incidents, IncidentMapOverlay overlay, MapMarker this_marker) {
		overlay.pause();
		overlay.loadIncidents(filterIncidents(incidents, 1, 1),
				Drawable2.marker_quality_voice_no_call_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 1, 0),
				Drawable2.marker_quality_voice_no_call_v3, this_marker);
	}

	static void showVoiceBadQualityIncidents(List incidents, IncidentMapOverlay overlay, MapMarker this_marker) {
		overlay.pause();
		overlay.loadIncidents(filterIncidents(incidents, 2, 1),
				Drawable2.marker_quality_voice_bad_quality_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 2, 0),
				Drawable2.marker_quality_voice_bad_quality_v3, this_marker);
	}

	static void showDataNoConnectionIncidents(List incidents, IncidentMapOverlay overlay, MapMarker this_marker) {
		overlay.pause();
		overlay.loadIncidents(filterIncidents(incidents, 3, 1),
				Drawable2.marker_quality_data_no_connection_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 3, 0),
				Drawable2.marker_quality_data_no_connection_v3, this_marker);
	}

	/**
	 * Does what the per-type helpers do for all four types in order 0 to 3, with a single pause at
	 * the start.
	 */
	static void addIncidentMarkers(final List incidents, final IncidentMapOverlay overlay,
			MapMarker this_marker) {
		overlay.pause();
		// no coverage
		overlay.loadIncidents(filterIncidents(incidents, 0, 1),
		        Drawable2.marker_quality_no_coverage_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 0, 0),
		        Drawable2.marker_quality_no_coverage_v3, this_marker);

		// voice no call
		overlay.loadIncidents(filterIncidents(incidents, 1, 1),
				Drawable2.marker_quality_voice_no_call_resolved_v3, this_marker);
		overlay.loadIncidents(filterIncidents(incidents, 1, 0),
				Drawable2.marker_quality_voice_no_call_v3, this_marker);

		// voice bad quality
		overlay.loadIncidents(
				filterIncidents(incidents, 2, 1),
				Drawable2.marker_quality_voice_bad_quality_resolved_v3,
				this_marker);
		overlay.loadIncidents(
				filterIncidents(incidents, 2, 0),
				Drawable2.marker_quality_voice_bad_quality_v3,
				this_marker);

		// data no connection
		overlay.loadIncidents(
				filterIncidents(incidents, 3, 1),
				Drawable2.marker_quality_data_no_connection_resolved_v3,
				this_marker);
		overlay.loadIncidents(
				filterIncidents(incidents, 3, 0),
				Drawable2.marker_quality_data_no_connection_v3,
				this_marker);

	}

	/**
	 * Handles the reply codes from the feedback request. 601 and 502 both dismiss the wait dialog,
	 * parse the text of msg.obj, redraw the map and enable the button. 502 also shows a toast, and
	 * canReport keeps the false set in onResume. Other codes are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 601) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// msg.obj must not be null here, since toString is called on it.
			List incidents = parseIncidents(msg.obj.toString());
			showIncidentMap(incidents, this.overlay);
			enableNewIncidentButton();
			// Reporting is allowed only when a mobile network is connected at the time of the
			// reply.
			canReport = NetworkUtils.isMobileNetworkConnected();
		} else if (msg.what == 502) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			List incidents = parseIncidents(msg.obj.toString());
			showIncidentMap(incidents, this.overlay);

			// alert the user of no feedback from the server
			String errorMsg = this.getResources().getString(StringIds.radioopt_speedo_alert_no_feedback_text);
			Context context = this.getApplicationContext();
			Toast toast = Toast.makeText(context, errorMsg, Toast.LENGTH_LONG);
			toast.show();
			
			enableNewIncidentButton();
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}


}
