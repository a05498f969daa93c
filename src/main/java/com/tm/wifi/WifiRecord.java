/*
 * Holds one wifi connection record that Wifi fills and encodes. The constructor leaves ssid null,
 * while reset sets it to an empty string, which the encoder writes as a space and as nothing
 * respectively. updateFromScan rebuilds the frequency histogram and copies the matching AP's
 * frequency, level and SSID.
 */
package com.tm.wifi;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.util.SparseIntArray;

import java.util.List;

public final class WifiRecord {
	String bssid;// BSSID
	String ssid;
	long timestamp;// time of the record in milliseconds
	NetworkInfo.State state; // State
	int signalLevel; // Signal Strength
	int frequency; // Frequency
	int linkSpeed; // Link Speed
	SparseIntArray frequencyCounts;// these channel frequencies were found

	private long recordTime = 0;
	private long connectTime = 0;
	
	public WifiRecord() {
		bssid = "";
		ssid = null;
		signalLevel = 0;
		state = NetworkInfo.State.UNKNOWN;
		frequency = 0;
		linkSpeed = 0;
		frequencyCounts = new SparseIntArray();	
	}
	
	public final void reset() {
		bssid = "";
		ssid = "";
		signalLevel = 0;
		state = NetworkInfo.State.UNKNOWN;
		frequency = 0;
		linkSpeed = 0;
		frequencyCounts.clear();
		recordTime = 0;
		connectTime = 0;
	}

	public final void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
	
	public final void updateFromScan(final List scanResults, final long lastScanTime, final long currentTimestamp, boolean showSsid) {
		// Does nothing for a null or empty bssid, null results, or a scan time 300000 ms or more
		// after currentTimestamp; an AP missing from the scan keeps its old frequency and level.
		if (bssid!=null && bssid.length() > 0 && scanResults != null) {
			if ((lastScanTime - currentTimestamp) < 300000) {
				int freq;
				
				frequencyCounts.clear();
				for (ScanResult result : ((List<ScanResult>) scanResults)) {

					freq = frequencyCounts.get(result.frequency, 0) + 1;

					frequencyCounts.put(result.frequency, freq);

					if (result.BSSID != null && result.BSSID.equals(bssid)) {
						freq = result.frequency;
						int signal = result.level;

						frequency = freq;
						signalLevel = signal;
						if (showSsid) {
							ssid = result.SSID;
						} else {
							ssid = SsidFilter.filterSsid(result.SSID);
						}
					}
				}
			}
		}
	}

	public final void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}
	
	public final String getRecordTimeText() {
		// Values outside the int range print as 0; for example 3000000000 gives "0", while -5
		// gives "-5".
		return (recordTime > Integer.MAX_VALUE || recordTime < Integer.MIN_VALUE) ? "0" : Long.valueOf(recordTime).toString();
	}

	public final String getConnectTimeText() {
		return (connectTime > Integer.MAX_VALUE || connectTime < Integer.MIN_VALUE) ? "0" : Long.valueOf(connectTime).toString();
	}

}
