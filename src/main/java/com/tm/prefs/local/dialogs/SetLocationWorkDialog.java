/*
 * Preference dialog for the work location, built on TMDialogPreference. A state number comes from
 * the shared CellTrafficTracker and the Wi-Fi status: 2 when a work location is stored, 1 when
 * Wi-Fi is on, otherwise 0. At bind time this number picks one of three panels and the button
 * listeners. The summary shows the work name only in state 2. saveWifiInfo stores the connected
 * network as work, refreshView redraws the info panel and reloadState recomputes the state; the
 * clear listeners call the last two after changing the tracker.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.mobility.CellTrafficTracker;
import com.tm.network.WifiProvider;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

public class SetLocationWorkDialog extends TMDialogPreference {

	/**
	 * Holds only 0, 1 or 2; it stays at its default 0 when no tracker exists, and 0 shows the
	 * connect-to-Wi-Fi hint.
	 */
	private int state;

	CellTrafficTracker locationData;

	public SetLocationWorkDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		locationData = CoreMediator.getInstance().getStatsHelper();

		// updateState calls hasWork on the tracker, so it runs only when one was obtained.
		if (locationData != null) {
			updateState();
		}
	}

	private void updateState() {

		final WifiManager manager = CoreMediator.getWifiManager();

		// A stored work location takes precedence over Wi-Fi status; a missing WifiManager counts
		// as Wi-Fi off.
		if (locationData.hasWork()) {
			// we have a defined location
			state = 2;

		} else if (manager != null && manager.isWifiEnabled()) {
			// wifi active
			state = 1;
		} else {
			// wifi not active
			state = 0;
		}
	}

	/**
	 * Used in state 0: only the OK button stays visible, and the save listener replaces the base
	 * class's click listener on it.
	 */
	private void bindButtons(final View view) {

		((Button) view.findViewById(ResourceIds.button_ok))
				.setOnClickListener(new SetLocationWorkSaveListener(this));

		view.findViewById(ResourceIds.button_cancel)
				.setVisibility(View.GONE);

	}

	private void fillInfo(View view) {
		((TextView) view.findViewById(ResourceIds.location_wifi_name))
				.setText(locationData.getWorkName());
	((TextView) view.findViewById(ResourceIds.text4)).setText(Integer
				.valueOf(locationData.getWorkCellCount()).toString());

	}

	/**
	 * Recomputes state but leaves an open dialog's panels as they are; after the clear-counters
	 * action, for example, the old panel stays until the next bind.
	 */
	public final void reloadState() {
		if (locationData == null) {
			return;
		}
		locationData.updateDay();
		updateState();
	}

	@Override
	public CharSequence getSummary() {
		return getLocationLabel();
	}

	/**
	 * Uses the state from the last updateState, so the summary can lag behind the tracker until
	 * reloadState runs.
	 */
	public final String getLocationLabel() {
		String temp;
		if (state == 2) {
			temp = CoreMediator.getInstance().getStatsHelper().getWorkName();
		} else {
			temp = getContext().getResources().getString(
					StringIds.radioopt_loc_not_configured);
		}
		return temp;
	}

	@Override
	public void onBindDialogView(final View view) {
		super.onBindDialogView(view);

		final RelativeLayout anchor = (RelativeLayout) view
				.findViewById(ResourceIds.dialog_anchor);

		final View availableView = LayoutInflater.from(getContext()).inflate(
				LayoutIds.dialog_settings_location, null);

		availableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		anchor.addView(availableView);

		View networkStatsLayout = view
				.findViewById(ResourceIds.network_stats_layout);
		View connectToWifiHint = view.findViewById(ResourceIds.connect_to_wifi_hint);
		View setNetworkLayout = view.findViewById(ResourceIds.set_network_layout);

		// All three panels are hidden first, so that exactly one of them becomes visible below.
		networkStatsLayout.setVisibility(View.GONE);
		connectToWifiHint.setVisibility(View.GONE);
		setNetworkLayout.setVisibility(View.GONE);

		switch (state) {
		case 0:
			connectToWifiHint.setVisibility(View.VISIBLE);
			break;
		case 1:
			setNetworkLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			networkStatsLayout.setVisibility(View.VISIBLE);
			break;
		default:
			connectToWifiHint.setVisibility(View.VISIBLE);
		}

		// In state 1 the label is entry 2 of radioopt_loc_traffic, where the home dialog uses
		// entry 1. In state 2, cancel becomes ClearCountersClickListener and OK becomes
		// ClearServingClickListener, both relabelled from string resources.
		switch (state) {
		case 0:
			bindButtons(view);
			break;
		case 1:
			((TextView) view.findViewById(ResourceIds.set_for_location))
					.setText(getContext().getResources().getStringArray(
							PreferenceResources.radioopt_loc_traffic)[2]);

			((Button) view.findViewById(ResourceIds.button_ok))
					.setOnClickListener(new SetLocationWorkConfirmListener(this));

			((Button) view.findViewById(ResourceIds.button_cancel))
					.setOnClickListener(new SetLocationWorkDismissListener(this));
			break;
		case 2:
			fillInfo(view);
			Button button = (Button) view.findViewById(ResourceIds.button_cancel);

			button.setText(getContext().getString(
					StringIds.radioopt_loc_clear_counters));

			button.setOnClickListener(new ClearCountersClickListener(this));

			button = (Button) view.findViewById(ResourceIds.button_ok);

			button.setText(getContext().getString(
					StringIds.radioopt_loc_traffic_clear_serving));

			button.setOnClickListener(new ClearServingClickListener(this));

			break;
		default:
			bindButtons(view);
		}
	}

	/**
	 * Stores the current connection's BSSID and SSID as work; with no Wi-Fi provider or no
	 * connection info, nothing is saved.
	 */
	final void saveWifiInfo() {
		final WifiProvider wifiHelper = CoreMediator.getWifiHelper();

		WifiInfo wi = null;
		if (wifiHelper != null) {
			wi = wifiHelper.getConnectionInfo();
		}

		if (wi != null) {
			locationData.setWork(wi.getBSSID(), wi.getSSID());
		}
	}

	/**
	 * Needs a tracker and a shown dialog, because it writes into the current body view; updateDay
	 * runs on the tracker before the name and cell count are read.
	 */
	public final void refreshView() {
		locationData.updateDay();
		fillInfo(getBodyView());
	}
}
