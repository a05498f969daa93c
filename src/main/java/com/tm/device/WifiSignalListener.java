/*
 * Feeds each Wifi RSSI reading into DeviceActivity's shared signal history and redraws the Wifi
 * view.
 */
package com.tm.device;

import android.net.wifi.WifiInfo;

import com.tm.chart.SignalStrengthChart;
import com.tm.signal.WifiInfoListener;

final class WifiSignalListener implements WifiInfoListener 
{	
	final DeviceActivity activity;
	WifiSignalListener(DeviceActivity deviceActivity) 
	{
		activity = deviceActivity;
	}

	@Override
	public final void onWifiInfo(WifiInfo wifiInfo) 
	{
		// bssid is set by showWifiInfo, so a BSSID change shows up here on the update after it was
		// displayed, and it is flagged once.
		if(!activity.bssid.equals(activity.lastBssid)) 
		{
			activity.lastBssid = activity.bssid;
			activity.handoverPending = true;
		}
		int signal = wifiInfo.getRssi();
		// The RSSI is stored as its absolute value, so -60 becomes 60.
		activity.signalHistory = SignalStrengthChart.shiftSamples(activity.signalHistory, Math.abs(signal), activity.handoverPending);
		activity.handoverPending = false;
		activity.showWifiInfo(activity.signalHistory, wifiInfo);
	}
}
