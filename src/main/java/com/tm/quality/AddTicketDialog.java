package com.tm.quality;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.ServiceState;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.database.AppHelper;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.IncidentManager;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.network.WifiManagerProvider;
import com.tm.resources.ColorResources;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The dialog for adding a new ticket.
 */
public final class AddTicketDialog {

	// Program tag
	protected final String tag = "RO.QualityUserFeedbackAddTicket";

	// Settings change intent, used to open the current system settings panel
	Intent settingsIntent;

	// Incident being edited
	Incident ticket;

	// The activity calling the manager
	Activity activity;

	// Context object
	Context context;

	// Dialog object
	AlertDialog dialog;

	// Available types
	List availableTypes;

	// Settings dialog
	AlertDialog pendingDialog;
	/**
	 * Holds the GPS/Wifi hint dialog from start(). OpenSettingsClickListener and
	 * RetryClickListener cancel it.
	 */
	AlertDialog settingsDialog;

	// Comment
	EditText commentField;

	// The ticket store
	IncidentManager ticketStore;

	// Current recent tickets
	List existingTickets;

	// Is the user restricted?
	boolean restricted;

	/**
	 * Creates a new instance of the AddTicketDialog-class.
	 *
	 * @param activity
	 *            The activity in which the dialog is used.
	 * @param restricted
	 *            Is the user restricted.
	 */
	AddTicketDialog(Activity activity, boolean restricted) {
		this.activity = activity;
		// The application context, not the activity, is used later for color and string lookups.
		context = this.activity.getApplicationContext();

		this.ticket = new Incident();

		// Without an engine, ticketStore and existingTickets stay null, and sending then stores
		// nothing.
		NetworkMonitor networkMonitor = CoreMediator.getEngine();

		if (networkMonitor != null) {
			ticketStore = networkMonitor.getEventSummary();
			existingTickets = ticketStore.getRecentTickets();
		}

		this.restricted = restricted;
	}

	/**
	 * Shows the new ticket dialog.
	 */
	final void showNewTicketDialog() {
		// Define the dialog options
		DialogOptions dialogOptions = new DialogOptions();
		dialogOptions.setTitle(activity.getString(StringIds.radioopt_quality_incident_new));
		dialogOptions.setPositiveText(activity.getString(StringIds.radioopt_general_send));
		dialogOptions.setPositiveListener(new SendTicketClickListener(this));
		dialogOptions.setCancelText(activity.getString(StringIds.radioopt_general_cancel));
		dialogOptions.setCancelListener(new CancelDialogClickListener(this));

		// Load the dialog as a layout and display it
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View dialogView = layoutInflater.inflate(LayoutIds.dialog_quality_new_ticket, null);
		dialogOptions.setContent(dialogView);

		// Without a last location the ticket keeps its default coordinates, and the location field
		// gets no click listener.
		Location location = CoreMediator.getLastLocation();

		// Check if we have a location object we can use to set the longitude
		// and latitude
		if (location != null) {
			double coordinateLongitude = location.getLongitude();
			double coordinateLatitude = location.getLatitude();

			ticket.setLatitude(coordinateLatitude);
			ticket.setLongitude(coordinateLongitude);

			// Set up the decimal formatter
			DecimalFormat format = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));

			// Check if we have empty coordinates
			if (coordinateLongitude == 0 && coordinateLatitude == 0) {
				// Exactly 0,0 is shown as N/A in red, yet those zeros are still stored on the
				// ticket and the field still opens the map.
				TextView locationTextView = (TextView) dialogView.findViewById(ResourceIds.location_value);
				locationTextView.setText("N/A");
				locationTextView.setTextColor(Color.RED);
			} else {
				TextView locationTextView = (TextView) dialogView.findViewById(ResourceIds.location_value);

				// Four fixed fraction digits: 52.52000659, 13.404954 shows as "52.5200, 13.4050".
				// The pattern has no leading zero, so -0.1278 shows as "-.1278".
				String coordinates = format.format(coordinateLatitude) + ", " + format.format(coordinateLongitude);

				SpannableString spannable = new SpannableString(coordinates);
				spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
				locationTextView.setText(spannable);
				locationTextView.setTextColor(context.getResources().getColor(ColorResources.radioopt_cyan));
			}

			// Same view as above. The listener gets the full-precision values, not the rounded
			// text.
			TextView txtCoordinates = (TextView) dialogView.findViewById(ResourceIds.location_value);
			txtCoordinates.setOnClickListener(new CoordinatesClickListener(this, coordinateLatitude, coordinateLongitude));
		}

		ServiceState serviceState = CoreMediator.getInstance().getServiceState();

		String providerName;

		if (serviceState != null) {
			// The numeric operator code is shown only when the long operator name is null or
			// empty.
			providerName = serviceState.getOperatorNumeric();
			String providerNameLong = serviceState.getOperatorAlphaLong();

			if (providerNameLong != null && providerNameLong.length() > 0) {
				providerName = providerNameLong;
			}
		} else {
			providerName = "N/A";
		}

		// Set the provider name value
		TextView providerTextView = (TextView) dialogView.findViewById(ResourceIds.provider_value);
		providerTextView.setText(providerName);

		// SendTicketClickListener compares this begin time with the newest stored ticket for its
		// one-hour rule.
		ticket.setBegin(System.currentTimeMillis());
		// Day.month.year hours:minutes, in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		TextView beginValueTextView = (TextView) dialogView.findViewById(ResourceIds.begin_value);
		beginValueTextView.setText(dateFormat.format(new Date(System.currentTimeMillis())));

		Spinner incidentSpinner = (Spinner) dialogView.findViewById(ResourceIds.type_value);

		String[] incidentSpinnerElements = activity.getResources().getStringArray(PreferenceResources.radioopt_quality_incident_types);

		// These are type codes, not positions. The first code doubles as the initial spinner
		// position, which IncidentTypeSelectedListener maps back to that same code.
		List incidentSpinnerItems = this.getIncidentTypes();

		IncidentTypeSpinnerAdapter incidentSpinnerAdapter = new IncidentTypeSpinnerAdapter(activity, LayoutIds.elem_settings_quality_feedback_simple_spinner_item, incidentSpinnerElements, incidentSpinnerItems);

		incidentSpinner.setAdapter(incidentSpinnerAdapter);

		if (incidentSpinnerItems.size() > 0) {
			incidentSpinner.setSelection((Integer) incidentSpinnerItems.get(0));
		} else {
			incidentSpinner.setEnabled(false);
			incidentSpinner.setSelection(-1);
		}

		incidentSpinner.setOnItemSelectedListener(new IncidentTypeSelectedListener(this));

		// Setup the comment field
		commentField = (EditText) dialogView.findViewById(ResourceIds.edit_comment);

		// Show the dialog
		DialogHelper.showDialog(activity, dialogOptions);

		// Get a reference to the current dialog
		dialog = DialogHelper.getDialog();
	}

	/**
	 * Returns a list of the incident types available in the current status.
	 *
	 * @return List of available types.
	 */
	private List getIncidentTypes() {
		// Without service, or with no service state, the list is only [0]. In service it gets 1
		// when there is no fresh cell reading, then always 2, then 3 unless restricted. The list
		// is never empty. Example: in service, a reading two minutes old and an unrestricted user
		// give [2, 3].
		List options = new ArrayList();

		ServiceState serviceState = CoreMediator.getInstance().getServiceState();
		// A missing service state maps to -1, which never equals STATE_IN_SERVICE.
		boolean isServiceAvailable = (serviceState != null ? serviceState.getState() : -1) == ServiceState.STATE_IN_SERVICE;

		if (!isServiceAvailable) {
			options.add(0);
		} else {
			CoreMediator intelligentMonitor = CoreMediator.getInstance();
			boolean hasBackgroundCollectorData = false;

			if (intelligentMonitor != null) {
				hasBackgroundCollectorData = true;
				// A reading counts only with a positive timestamp, a positive strength and an age
				// within 300000 ms (5 minutes). The absolute value also rejects timestamps more
				// than 5 minutes ahead.
				int signalStrength = intelligentMonitor.getLastCellStatus();
				long cellStatusTimestamp = intelligentMonitor.getLastCellTimestamp();
				long currentTime = System.currentTimeMillis();

				// Check if the event timestamp is drastically different from the
				// current
				// device time
				if (cellStatusTimestamp <= 0) {
					hasBackgroundCollectorData = false;
				} else if (signalStrength <= 0) {
					hasBackgroundCollectorData = false;
				} else if (signalStrength <= 0) {
					hasBackgroundCollectorData = false;
				} else if (Math.abs(currentTime - cellStatusTimestamp) > 300000L) {
					hasBackgroundCollectorData = false;
				}
			}

			// Check if we have a signal strength value that was reported in
			// the last five minutes
			if (!hasBackgroundCollectorData) {
				options.add(1);
			}

			// Type 3 is not offered to restricted users
			options.add(2);

			if (!restricted) {
				options.add(3);
			}
		}

		return options;
	}

	/**
	 * Checks all requirements and displays the hints if any of them is
	 * missing.
	 */
	public final void start() {
		boolean hasSimCard = false;
		boolean hasTicketOptions = false;
		boolean hasGpsPermission = false;
		boolean hasWifiPermission = false;

		// The SIM hint and the no-type hint can both be shown before the early return below.
		hasSimCard = AppHelper.hasSimInfo();
		if (!hasSimCard) {
			String title = activity.getString(StringIds.radioopt_general_hint);
			String content = activity.getString(StringIds.radioopt_quality_incident_new_dialog_insert_sim);

			DialogOptions dialogOptions = new DialogOptions();
			dialogOptions.setTitle(title);
			dialogOptions.setMessage(content);
			dialogOptions.setPositiveListener(DialogHelper.createDismissListener());

			DialogHelper.showDialog(activity, dialogOptions);
		}

		availableTypes = this.getIncidentTypes();

		if (availableTypes != null) {
			if (availableTypes.size() > 0) {
				hasTicketOptions = true;
			}
		}

		if (!hasTicketOptions) {
			String title = activity.getString(StringIds.radioopt_general_hint);
			String content = activity.getString(StringIds.radioopt_quality_incident_new_dialog_no_issue);

			DialogOptions dialogOptions = new DialogOptions();
			dialogOptions.setTitle(title);
			dialogOptions.setMessage(content);
			dialogOptions.setPositiveListener(DialogHelper.createDismissListener());

			DialogHelper.showDialog(activity, dialogOptions);
		}

		// We need a SIM card AND an option to continue
		if (!hasSimCard || !hasTicketOptions) {
			return;
		}

		boolean wifiEnabled = false;
		boolean gpsEnabled = false;

		String pendingSettings = "";
		// Opens location settings by default. It switches to the general settings only when GPS is
		// on but Wifi is off.
		settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");

		// Check the location services
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsEnabled = true;
		} else {
			// Missing items build up as the hint text, e.g. "GPS\r\nWifi" when both are off.
			pendingSettings += "GPS\r\n";
		}

		WifiManagerProvider wifiHelper = (WifiManagerProvider) CoreMediator.getWifiHelper();

		// Check whether Wifi is enabled
		if (wifiHelper != null && wifiHelper.isWifiEnabled()) {
			wifiEnabled = true;
		} else {
			pendingSettings += "Wifi";
			if (gpsEnabled) {
				// GPS is already enabled, so open the general settings
				// for Wifi
				settingsIntent = new Intent("android.settings.SETTINGS");
			}
		}

		if (gpsEnabled && wifiEnabled) {
			// These flags only mirror whether GPS and Wifi are enabled; no permission is checked.
			hasGpsPermission = true;
			hasWifiPermission = true;
		}

		if (!hasGpsPermission || !hasWifiPermission) {
			String title = activity.getString(StringIds.radioopt_general_hint);
			String openSettings = activity.getString(StringIds.radioopt_general_settings);

			DialogOptions dialogOptions = new DialogOptions();
			dialogOptions.setTitle(title);
			dialogOptions.setPositiveText(openSettings);
			// Both buttons lead on to the ticket dialog, so disabled GPS or Wifi never blocks a
			// ticket. Settings also starts settingsIntent first.
			dialogOptions.setPositiveListener(new OpenSettingsClickListener(this));

			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View dialogView = layoutInflater.inflate(LayoutIds.dialog_quality_enable_location_services, null);

			dialogOptions.setContent(dialogView);

			String cancelText = activity.getString(StringIds.radioopt_general_cancel);
			dialogOptions.setCancelText(cancelText);
			dialogOptions.setCancelListener(new RetryClickListener(this));

			TextView descriptionContent = (TextView) dialogView.findViewById(ResourceIds.hint_content_2);
			descriptionContent.setText(pendingSettings);

			// Show the pending dialog
			DialogHelper.showDialog(activity, dialogOptions);

			// Set the settings dialog reference
			settingsDialog = DialogHelper.getDialog();
		} else {
			// If GPS and Wifi are enabled, we simply set up the ticket
			this.showNewTicketDialog();
		}
	}
}
