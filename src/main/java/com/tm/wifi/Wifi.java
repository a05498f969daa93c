/*
 * Tracks wifi connections and scans as one shared broadcast receiver. A change to connected or
 * disconnected fills the shared WifiRecord and stores it under the key "Wifi". A scan after a
 * connect completes that record once. Scans also drive mobility samples kept in a time-keyed
 * history that is flushed periodically. buildScanRecord encodes the strongest scanned APs on
 * demand, while buildReport returns the record with traffic deltas and reopens the per-report
 * entry limit.
 */
package com.tm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.tm.database.CodecUtils;
import com.tm.database.DateFormatter;
import com.tm.database.TimeSpan;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.StatusSource;
import com.tm.network.NetworkProvider;
import com.tm.network.WifiProvider;
import com.tm.records.FeatureFlags;
import com.tm.traffic.TrafficTracker2;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

public class Wifi extends BroadcastReceiver implements StatusSource, ReportBuilder {

	private static Wifi instance;

	/**
	 * Lazily creates the instance; the constructor calls methods on CoreMediator's wifi helper.
	 */
	static public Wifi getInstance() {
		if (instance == null) {
			instance = new Wifi();
		}

		return instance;
	}

	/**
	 * Shares the same lazy instance; a null tracker keeps any tracker set earlier, and without one
	 * no Rx or Tx deltas are recorded.
	 */
	static public Wifi attach(TrafficTracker2 trafficTracker) {
		if (instance == null) {
			instance = new Wifi();
		}

		if (trafficTracker != null) {
			instance.trafficCounter = trafficTracker;
		}

		return instance;
	}

	/**
	 * Writes nothing for a null record or null bssid, but an empty bssid still yields an entry.
	 * Layout: e{bssid without colons|ssid|timestamp|level|frequency|link speed|state
	 * code|recordTime|connectTime}, then f{e{frequency|count}...} when any frequencies were
	 * counted. A null ssid becomes one space. State codes are 1 connected, 2 disconnected, 3
	 * connecting, 4 disconnecting, 5 suspended and 6 otherwise.
	 */
	private static void appendRecord(StringBuilder sb, WifiRecord record) {
		if ((record != null) && (record.bssid != null)) {
			sb.append("e{");
			for (int i = 0; i < record.bssid.length(); i++) {
				char chr = record.bssid.charAt(i);
				if (chr != ':') {
					sb.append(chr);
				}
			}
			if (record.ssid != null) {
				sb.append("|" + record.ssid);
			} else {
				sb.append("| ");
			}

			sb.append("|" + CodecUtils.formatTimestamp(record.timestamp));
			sb.append("|" + record.signalLevel);
			sb.append("|" + record.frequency);
			sb.append("|" + record.linkSpeed);
			int s;
			if (record.state == NetworkInfo.State.CONNECTED) {
				s = 1;
			} else if (record.state == NetworkInfo.State.DISCONNECTED) {
				s = 2;
			} else if (record.state == NetworkInfo.State.CONNECTING) {
				s = 3;
			} else if (record.state == NetworkInfo.State.DISCONNECTING) {
				s = 4;
			} else if (record.state == NetworkInfo.State.SUSPENDED) {
				s = 5;
			} else {
				s = 6;
			}
			sb.append("|" + s);
			sb.append("|" + record.getRecordTimeText());
			sb.append("|" + record.getConnectTimeText() + "}");
			if (record.frequencyCounts != null && record.frequencyCounts.size() > 0) {
				sb.append("f{");
				for (int i = 0; i < record.frequencyCounts.size(); i++) {
					sb.append("e{" + record.frequencyCounts.keyAt(i) + "|" + record.frequencyCounts.valueAt(i) + "}");
				}
				sb.append("}");
			}
		}
	}

	private static void appendBssid(final StringBuilder sb, final String bssid) {
		if (bssid != null) {
			for (int y = 0; y < bssid.length(); y++) {
				char c = bssid.charAt(y);
				if (c != ':') {
					sb.append(bssid.charAt(y));
				}
			}
		}
	}

	private final String logTag = "RO.Wifi";

	protected long lastProbeTime;
	private final long probeIntervalMs = 30000;

	private final long storeIntervalMs = 900000;// 900.000=15min
	private long lastStoreTime;
	/**
	 * entriesCounter counts kept mobility samples; once it passes maxEntries, sampling stops until
	 * resetCounters, so at most 201 are kept per window.
	 */
	private final int maxEntries = 200;
	private int entriesCounter = 0;

	/**
	 * entryCount counts records stored since the last buildReport; state changes stop storing once
	 * it reaches entryLimit.
	 */
	protected int entryCount = 0;
	protected final int entryLimit = maxEntries;

	/**
	 * Decides whether a zero-probability sample is kept. For probabilities 0, 0, 30, 0, 0: the
	 * first 0 is kept and clears the flag, the second is skipped, 30 sets the flag and is kept,
	 * the next 0 is kept and clears it, and the last is skipped.
	 */
	private boolean firstReport = true;

	/**
	 * Traffic totals at the start of the current delta; 0 means no baseline has been taken yet.
	 */
	private long lastTrafficRx = 0;
	private long lastTrafficTx = 0;

	private TrafficTracker2 trafficCounter;

	protected final TimeSpan timeSource = NetworkProvider.getCollector();

	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyy ; HH:mm:ss:SSS ; ");
	Date date = new Date();

	// mobility detection parameters
	private MobilityEstimator mobilityEstimator = null;
	private HashMap mobilityHistory = new HashMap();

	private boolean wifiEnabled;
	private boolean showSsid;
	private boolean mobilityDetectionEnabled;
	private WifiProvider wifiHelper;

	protected NetworkInfo.State connectionState = NetworkInfo.State.UNKNOWN;

	protected WifiRecord wifiRecord = new WifiRecord();

	protected long lastScanTime = timeSource.getEndTime();

	protected List scanResults = null;

	/**
	 * Set after a connect record is stored, so the next scan-results intent refreshes that record
	 * from the scan and stores it again.
	 */
	protected boolean connectPending;
	protected long connectTime;
	protected long scanTimestamp;

	private Wifi() {
		showSsid = FeatureFlags.isWifiSsid();
		mobilityDetectionEnabled = FeatureFlags.isWifiMobility();

		wifiHelper = CoreMediator.getWifiHelper();

		scanResults = wifiHelper.getScanResults();

		wifiEnabled = wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

		// Sampling starts here only if the feature flag is on and wifi is already enabled;
		// otherwise a later state change can start it.
		if (mobilityDetectionEnabled && wifiEnabled) {
			startMobility();
		}
	}

	/**
	 * Restarts both timers and the history. If the cached scan results are null, the estimator
	 * needs two later scans before it can report a nonzero distance.
	 */
	private void startMobility() {
		lastProbeTime = SystemClock.elapsedRealtime();
		lastStoreTime = SystemClock.elapsedRealtime();
		mobilityHistory = new HashMap();

		mobilityEstimator = new MobilityEstimator(scanResults);
	}

	private void stopMobility() {
		// Flushes before dropping the estimator so pending samples are stored; a null estimator
		// stops sampling in onReceive.
		flushMobilityHistory();
		mobilityEstimator = null;
	}

	/**
	 * Encodes mobW{v{1}t{now}e{age...}...}, where age is the seconds since the sample in hex
	 * followed by the describe text. For example, a sample 90 seconds old with 12 APs and distance
	 * 300 becomes e{5a|c|ff}. Entries follow HashMap order, not time order. The history is
	 * replaced even when nothing was stored.
	 */
	private void flushMobilityHistory() {
		if (mobilityHistory != null && mobilityHistory.size() > 0) {
			long timeBase = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("mobW{v{1}t{" + CodecUtils.formatTimestamp(timeBase) + "}");
			Set histKeys = mobilityHistory.keySet();
			for (Iterator it = histKeys.iterator(); it.hasNext();) {
				Object key = it.next();
				long tt = ((Long) key).longValue();
				long ms = (timeBase - tt) / 1000;
				sb.append("e{" + Long.toHexString(ms) + (String) mobilityHistory.get(key) + "}");
			}
			sb.append("}");
			CoreMediator.getInstance().storeValue("Wifi", sb.toString());
		}
		mobilityHistory = new HashMap();
	}

	private void storeRecord() {
		StringBuilder sb = new StringBuilder();
		appendRecord(sb, wifiRecord);
		CoreMediator.getInstance().storeValue("Wifi", sb.toString());

		entryCount++;
	}

	/**
	 * Flushes the mobility history and resets the entries counter.
	 */
	public final void resetCounters() {
		// Re-arming firstReport and the store timer means the next sample is kept and the next
		// flush waits a full interval.
		flushMobilityHistory();

		entriesCounter = 0;
		lastStoreTime = SystemClock.elapsedRealtime();
		firstReport = true;
	}

	/**
	 * With showSsid the raw SSID is written, a null one as the text null; otherwise only the
	 * SsidFilter result is written, and an empty result leaves a bare separator.
	 */
	private void appendSsid(final StringBuilder sb, final String ssid) {
		if (showSsid) {
			sb.append("|" + ssid);
		} else {
			String allowedSsid = SsidFilter.filterSsid(ssid);
			if (allowedSsid.length() <= 0) {
				sb.append("|");
			} else {
				sb.append("|" + allowedSsid);
			}
		}
	}

	/**
	 * Returns null unless the connection info has a non-empty BSSID or there is a non-empty scan
	 * younger than 300000 ms. With a recent scan it writes the five strongest APs as
	 * bssid|ssid|frequency|level, marking the connected one s{ and the others w{, plus a frequency
	 * histogram.
	 */
	public final StringBuilder buildScanRecord() {
		WifiInfo info = wifiHelper.getConnectionInfo();

		boolean infoOk = ((info != null) && (info.getBSSID() != null) && (info.getBSSID().length() > 0)) ? true
				: false;

		/* calculate validity */
		boolean scanRecentlyUpdated = (((timeSource.getEndTime() - lastScanTime) < 300000) && (scanResults != null) && (scanResults
				.size() > 0)) ? true : false;

		StringBuilder sb = null;

		if (infoOk || scanRecentlyUpdated) {
			sb = new StringBuilder();
			sb.append("wi{v{3}");
			String currentBssid = (infoOk) ? info.getBSSID() : "";
			if (scanRecentlyUpdated) {
				sb.append("t{" + CodecUtils.formatTimestamp(scanTimestamp) + "}");
				Comparator comparator = new SignalLevelComparator();
				PriorityQueue pq = new PriorityQueue(10, comparator);
				SparseIntArray freqDistribution = new SparseIntArray();

				for (ScanResult result : ((List<ScanResult>) scanResults)) {
					pq.add(result);

					// Example: three APs on 2412 and one on 5180 give f{e{2412|3}e{5180|1}}.
					int countFreq = freqDistribution.get(result.frequency, 0) + 1;
					freqDistribution.put(result.frequency, countFreq);
				}

				boolean regionKnown = false;
				for (int i = 0; i < 5 && !pq.isEmpty(); i++) {
					ScanResult result = (ScanResult) (pq.poll());
					if (result.BSSID != null && result.BSSID.equals(currentBssid)) {
						sb.append("s{");
						regionKnown = true;
					} else {
						sb.append("w{");
					}

					appendBssid(sb, result.BSSID);
					appendSsid(sb, result.SSID);
					sb.append("|" + result.frequency);
					sb.append("|" + result.level);
					sb.append("}");
				}
				// store the connected ap's frequency and level even if it didn't come to top five results
				if (!regionKnown) {
					// Drains the rest of the queue so a connected AP outside the top five is still
					// written, after them.
					while (true) {
						ScanResult result = (ScanResult) (pq.poll());
						if (result != null) {
							if (result.BSSID != null && result.BSSID.equals(currentBssid)) {
								sb.append("s{");
								appendBssid(sb, result.BSSID);
								appendSsid(sb, result.SSID);
								sb.append("|" + result.frequency);
								sb.append("|" + result.level);
								sb.append("}");
							}
						} else {
							break;
						}
					}
				}

				pq.clear();

				if (freqDistribution.size() > 0) {
					sb.append("f{");
					for (int i = 0; i < freqDistribution.size(); i++) {
						sb.append("e{" + freqDistribution.keyAt(i) + "|" + freqDistribution.valueAt(i) + "}");
					}
					sb.append("}");
				}
			} else if (infoOk && !scanRecentlyUpdated) {
				// Without a recent scan only the connected AP is written, with -1 in the frequency
				// field and the RSSI as the level.
				sb.append("t{" + CodecUtils.formatTimestamp(timeSource.getStartTime()) + "}");
				sb.append("s{");
				appendBssid(sb, info.getBSSID());
				appendSsid(sb, info.getSSID());
				sb.append("|-1");
				sb.append("|" + info.getRssi());
				sb.append("}");
			}
			sb.append("}");
		}

		return sb;
	}

	public final int getWifiState() {
		return wifiHelper.getWifiState();
	}

	@Override
	public final String getLabel() {
		return "Wifi";
	}

	@Override
	public final String getDescription() {
		return "v{4}";
	}

	@Override
	public final ReportBuilder getDetails() {
		return this;
	}

	@Override
	public final StringBuilder buildReport() {
		// When connected with a tracker, the Rx and Tx byte differences since the baselines go
		// into recordTime and connectTime, and the baselines move to the current totals. For
		// example, an Rx baseline of 1000 and a total of 4500 write 3500; a zero baseline is only
		// set. The returned text carries those differences. They are zeroed before storeRecord, so
		// the stored copy shows 0, and entryCount then reopens the limit.
		wifiRecord.timestamp = timeSource.getStartTime();

		if (connectionState == NetworkInfo.State.CONNECTED && trafficCounter != null) {

			if (lastTrafficRx > 0) {
				wifiRecord.setRecordTime(trafficCounter.getWifiRxTotal() - lastTrafficRx);
			}
			lastTrafficRx = trafficCounter.getWifiRxTotal();

			if (lastTrafficTx > 0) {
				wifiRecord.setConnectTime(trafficCounter.getWifiTxTotal() - lastTrafficTx);
			}
			lastTrafficTx = trafficCounter.getWifiTxTotal();

		}

		StringBuilder sb = new StringBuilder();
		appendRecord(sb, wifiRecord);
		wifiRecord.setRecordTime(0);
		wifiRecord.setConnectTime(0);

		storeRecord();
		entryCount = 0;

		return sb;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
				scanResults = wifiHelper.getScanResults();
				lastScanTime = timeSource.getEndTime();
				scanTimestamp = timeSource.getStartTime();

				if (connectPending) {
					wifiRecord.updateFromScan(scanResults, lastScanTime, connectTime, showSsid);
					storeRecord();
					connectPending = false;
				}

				// mobility detection
				if ((mobilityEstimator != null) && (SystemClock.elapsedRealtime() - lastProbeTime > probeIntervalMs)) {
					if (mobilityEstimator != null) {
						if (entriesCounter <= maxEntries) {
							lastProbeTime = SystemClock.elapsedRealtime();
							mobilityEstimator.update(scanResults);
							long mobilityProbability = mobilityEstimator.getProbabilityPercent();
							if (mobilityProbability > 0) {
								if (!firstReport) {
									firstReport = true;
								}
							}

							if (firstReport) {
								if (mobilityProbability == 0) {
									firstReport = false;
								}

								if (mobilityHistory != null) {
									mobilityHistory.put(System.currentTimeMillis(), mobilityEstimator.describe());
								}
								entriesCounter++;

							}

							// lastProbeTime was just set, so this flushes once a sample arrives
							// more than 15 minutes after the last store.
							if ((lastProbeTime - lastStoreTime) > storeIntervalMs) {
								lastStoreTime = lastProbeTime;
								flushMobilityHistory();
							}
						} else {
							new StringBuilder("Wifi entries counter: ").append(entriesCounter).append(" > ")
									.append(maxEntries);
						}
					}
				}
			} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
				if (intent != null) {
					try {
						Bundle extras = intent.getExtras();
						if (extras != null) {
							NetworkInfo state = (NetworkInfo) (extras.get("networkInfo"));
							if (state != null) {
								// connectionState changes only when a connected or disconnected
								// record is handled within entryLimit, so it holds only UNKNOWN,
								// CONNECTED or DISCONNECTED. A change skipped at the limit is
								// retried on the next intent.
								if (connectionState.ordinal() != state.getState().ordinal()) {
									final boolean shouldStoreRecord = (state.getState() == NetworkInfo.State.CONNECTED)
											| (state.getState() == NetworkInfo.State.DISCONNECTED);
									if (shouldStoreRecord && (entryCount < entryLimit)) {
										wifiRecord.reset();
										wifiRecord.state = state.getState();
										wifiRecord.timestamp = timeSource.getStartTime();
										wifiRecord.state = state.getState();

										// fill info from connection info

										if (wifiRecord.state == NetworkInfo.State.CONNECTED) {
											// A connect stores a first record from the connection
											// info and the cached, possibly older, scan, then
											// waits for the next scan. Baselines are taken only
											// when unset. With null info nothing is stored, yet
											// connectionState still becomes CONNECTED.
											WifiInfo info = wifiHelper.getConnectionInfo();

											connectTime = timeSource.getEndTime();

											if (info != null) {
												wifiRecord.linkSpeed = info.getLinkSpeed();
												wifiRecord.bssid = info.getBSSID();
												if (showSsid) {
													wifiRecord.ssid = info.getSSID();
												} else {
													wifiRecord.ssid = SsidFilter.filterSsid(info.getSSID());
												}
												wifiRecord.updateFromScan(scanResults, lastScanTime, connectTime,
														showSsid);
												storeRecord();
												connectPending = true;
												if (lastTrafficRx == 0 && trafficCounter != null) {
													lastTrafficRx = trafficCounter.getWifiRxTotal();
												}

												if (lastTrafficTx == 0 && trafficCounter != null) {
													lastTrafficTx = trafficCounter.getWifiTxTotal();
												}
											}
										} else if (state.getState() == NetworkInfo.State.DISCONNECTED) {
											// A disconnect writes the Rx and Tx differences for
											// the whole connection and clears the baselines so the
											// next connect takes fresh ones.
											if (lastTrafficRx > 0 && trafficCounter != null) {
												wifiRecord.setRecordTime(trafficCounter.getWifiRxTotal()
														- lastTrafficRx);
												lastTrafficRx = 0;
											}

											if (lastTrafficTx > 0 && trafficCounter != null) {
												wifiRecord.setConnectTime(trafficCounter.getWifiTxTotal()
														- lastTrafficTx);
												lastTrafficTx = 0;
											}

											storeRecord();
											connectPending = false;
										}
										connectionState = state.getState();
									}
								}
							}
						}
					} catch (Exception e) {
						CoreMediator.logError(e);
					}
				}

				// track mobility coverage
				if (mobilityDetectionEnabled) {
					if (intent != null) {
						try {
							if (!wifiEnabled && wifiHelper.getWifiState() == 3) {
								// start mobility monitoring

								startMobility();

								wifiEnabled = true;
							} else if (wifiEnabled && wifiHelper.getWifiState() != 3) {
								// disable mobility monitoring
								wifiEnabled = false;
								stopMobility();
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}
}
