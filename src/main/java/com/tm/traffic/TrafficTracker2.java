/*
 * Keeps in-memory byte histories per UID, filled by periodic calls that read the system counters,
 * turn them into deltas against stored baselines and book them into TrafficHistory objects keyed
 * by UID. onTrafficUpdate and recordTraffic both go through updateTraffic, which books the total
 * trace (UID 1), the app traces and four tethering traces, then saves running totals to
 * preferences at most once a minute. Before data leaves the tracker, aggregateTraces scales app
 * entries to fit the total entry covering their span and mergeHourlyRecords folds entries of the
 * same hour together. The TaskCallback methods snapshot the traces in isReady, hand the snapshot
 * to the DAO in onResult and drop it in reset, while loadFromSource rebuilds everything from the
 * DAO and the bck.* preference backups. onTrafficUpdate, reset4, loadFromSource, refreshAppList,
 * appendDebugInfo and snapshotTraces take the shared ReentrantLock.
 */
package com.tm.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.tm.database.AggregationMode;
import com.tm.database.CodecUtils;
import com.tm.database.NetworkUtils;
import com.tm.database.StatsDao;
import com.tm.database.TaskCallback;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.PhoneStats;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.records.FeatureFlags;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class TrafficTracker2 implements SharedPreferences.OnSharedPreferenceChangeListener, TaskCallback {

	/**
	 * Snapshot made by isReady that waits for onResult to write it to the DAO; null when nothing
	 * is pending.
	 */
	private Hashtable pendingTraffic = null;
	/**
	 * Guards traces and the counter baselines against overlapping updates, loads, resets, reports
	 * and snapshots.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * First day of the accounting period, passed to the report, totals and trace-text methods;
	 * changed by onSharedPreferenceChanged.
	 */
	private int startDay = 1;
	private int aggregation = AggregationMode.modes()[0];

	/**
	 * Chosen once in the constructor: true makes readTrafficStats parse /proc/net/dev into
	 * procCounters instead of asking TrafficStats.
	 */
	private boolean useProcNetDev = false;
	private com.tm.device.TrafficCounters procCounters = null;

	/**
	 * Reused buffer filled by readTrafficStats: rxBytes/txBytes hold device-wide byte totals,
	 * rxPackets/txPackets hold mobile byte counts.
	 */
	private TrafficCounters snapshot = null;
	/**
	 * Counter readings at the last booking; -1 means no baseline yet, so the next update books
	 * zero and starts one.
	 */
	private long lastTotalRx = -1;
	private long lastMobileRx = -1;
	private long lastTotalTx = -1;
	private long lastMobileTx = -1;

	/**
	 * Bytes booked to the total trace since the last isReady or reset4, persisted as bck.dmr,
	 * bck.dmt, bck.dwr and bck.dwt so loadFromSource can restore them.
	 */
	private long mobileRxTotal = 0;
	private long mobileTxTotal = 0;
	private long wifiRxTotal = 0;
	private long wifiTxTotal = 0;

	/**
	 * elapsedRealtime of the last saveState call, used to limit saves to one per minute.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Size of the last uid list passed to onTrafficUpdate, reported as UIDsReg.
	 */
	private int registeredUids;
	/**
	 * UID to TrafficHistory; UIDs below 12 hold the summary and tethering traces seeded by
	 * resetTraces, the higher ones hold apps.
	 */
	private final Hashtable traces;
	/**
	 * UID to unreported TrafficCounters2 from the latest updateTraces pass, serialized by
	 * saveState under bck.dapps.
	 */
	private final SparseArray uidTotals;
	/**
	 * Passed with each booked entry; read from PowerManager in the constructor and kept current
	 * through setScreenOn.
	 */
	private boolean screenOn;

	// database backup / restore statistics
	private Date lastBackupDate;
	/**
	 * Set when loadFromSource starts and reported as dtDBrst; lastUpdateDuration holds that load's
	 * length in milliseconds.
	 */
	private Date lastResetDate;
	private long lastUpdateDuration;
	/**
	 * Reported in the DBstats token of appendDebugInfo and cleared after each report; the update
	 * counters are raised by loadFromSource, the other two by recordBackupResult.
	 */
	private int dbBackupCount, dbRestoreCount, dbUpdateOkCount, dbUpdateErrorCount;
	private int backupDownloadBytes = -1, lastBackupDuration = -1;

	/**
	 * Parallel lists rebuilt by refreshAppList: index i of visibleUids holds a TrafficRow and the
	 * same index of visibleNames holds its label.
	 */
	private List visibleUids, visibleNames;
	/**
	 * Read once from PREF_TRAFFIC_SORT and handed to SummaryComparator to order the app rows.
	 */
	private int sortOrder;
	
	/**
	 * Polled on each updateTraffic pass; its tether type picks which of UIDs 5, 7, 10 or 11
	 * receives the tethering delta.
	 */
	private TetheringTracker tethering = null;
	
	 /** Track per-app traffic on mobile connections */
    boolean trackForeground;

    /** Track per-app traffic on non-mobile connections */
    boolean trackBackground;

    /** Track total mobile traffic */
   boolean trackMobile;

    /** Track total WiFi traffic */
    
    boolean trackWifi;

	/**
	 * The four track flags set here decide in updateTraffic whether anything is read or booked at
	 * all.
	 */
	public TrafficTracker2() {
		if (Build.MODEL != null) {
			// Devices whose model starts with one of these prefixes read counters from
			// /proc/net/dev instead of TrafficStats.
			if (Build.MODEL.startsWith("GT-S5570") || Build.MODEL.startsWith("GT-S5660")
					|| Build.MODEL.startsWith("GT-S5670") || Build.MODEL.startsWith("GT-S5830")) {

				this.useProcNetDev = true;
				this.procCounters = new com.tm.device.TrafficCounters();
			} else {
				this.useProcNetDev = false;
			}
		} else {
			this.useProcNetDev = false;
		}
		snapshot = new TrafficCounters();

		traces = new Hashtable(30);
		startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);

		// An index outside the mode table keeps the first mode.
		int iAggregation = PrefStore.getTrafficAggregationNew();
		if (iAggregation >= 0 && iAggregation < AggregationMode.modes().length) {
			aggregation = AggregationMode.modes()[iAggregation];
		}

		sortOrder = Integer.parseInt(PrefStore.getString2("PREF_TRAFFIC_SORT", "0"));

		trackForeground = FeatureFlags.isAppsMobile();
        trackBackground = FeatureFlags.isAppsWifi();
        trackMobile = FeatureFlags.isTotalMobile();
        trackWifi = FeatureFlags.isTotalWifi();

		
		// Seeds the fixed summary and tethering traces so the first update already has UID 1 and
		// the tethering UIDs to book into.
		resetTraces();

		PowerManager pm = (PowerManager) CoreMediator.getContext().getSystemService(Context.POWER_SERVICE);
		screenOn = pm.isScreenOn();

		uidTotals = new SparseArray(10);
		
		tethering = new TetheringTracker();
	}

	/**
	 * Books a delta into an existing trace only; an unknown UID is ignored, which is why the
	 * tethering UIDs must be seeded by resetTraces.
	 */
	private void recordUidTraffic(int uid, long rx, long tx, long timestamp, boolean isMobile,
			int way) {
		TrafficHistory p = (TrafficHistory) traces.get(uid);
		if (p != null) {
			p.updateEntry(timestamp, isMobile, rx, tx, screenOn, way);
		}
	}

	/**
	 * Replays the per-app backup written by saveState, records of the form uid|a|b|c|d joined by
	 * '#', as one closed entry per UID ending at timestamp, creating and labelling a trace for an
	 * unseen UID. Records without exactly five fields or with a non-numeric field are skipped; an
	 * empty backup yields only empty lines, which are skipped too.
	 */
	private void restoreBackup(long timestamp) {

		String data = PrefStore.getString2("bck.dapps", "");
		String[] lines = data.split("#");

		if (lines != null && lines.length > 0) {
			for (String line : lines) {
				if (line != null && line.length() > 0) {
					String[] entries = line.split("\\|");

					if (entries != null && entries.length == 5) {
						try {
							int uid = Integer.valueOf(entries[0]);
							int rxBgr = Integer.valueOf(entries[1]);
							int txBgr = Integer.valueOf(entries[2]);
							int rxFgr = Integer.valueOf(entries[3]);
							int txFgr = Integer.valueOf(entries[4]);

							TrafficHistory ta = (TrafficHistory) traces.get(uid);
							if (ta == null) {
								ta = new TrafficHistory(uid);
								ta.updateTextData(CoreMediator.getContext());
								traces.put(uid, ta);
							}

							// The first pair wins: fields 1 and 2 give a type 3 entry when either
							// is positive, otherwise fields 3 and 4 give a type 1 entry, and an
							// all-zero record adds nothing. Example: 1234|10|0|50|60 books 10
							// received and 0 sent as type 3, ignoring 50 and 60.
							if (rxBgr > 0 || txBgr > 0) {
								TrafficRecord te = new TrafficRecord(timestamp - 1, timestamp, rxBgr, rxBgr,
										txBgr, txBgr, 3, 1, 1, true);
								// Marked foreground and closed, so aggregateTraces leaves these
								// entries unscaled and mergeHourlyRecords ends its backward walk
								// at them.
								te.foreground = true;
								te.closed = true;
								te.initialized = false;
								ta.addEntry(te);
							} else if (rxFgr > 0 || txFgr > 0) {
								TrafficRecord te = new TrafficRecord(timestamp - 1, timestamp, rxFgr, rxFgr,
										txFgr, txFgr, 1, 1, 1, true);
								te.foreground = true;
								te.closed = true;
								te.initialized = false;
								ta.addEntry(te);
							}

						} catch (NumberFormatException ex) {
							// ignore
						}
					}
				}
			}
		}
	}

	/**
	 * Books with no explicit UID list; with a non-zero way updateTraffic then covers every traced
	 * UID.
	 */
	private void recordTraffic(long timestamp, boolean mobileConnected, int way) {
		updateTraffic(null, timestamp, mobileConnected, way);
	}

	/**
	 * Reads each listed UID's own counters and books them into its trace, creating and labelling
	 * the trace on first sight; runs only when per-app tracking is on for the current connection
	 * (trackForeground for mobile, trackBackground otherwise). uidTotals is cleared first, so
	 * afterwards it holds only UIDs from this list with unreported traffic.
	 */
	private void updateTraces(long timestamp, boolean isMobile, int way, ArrayList uids) {

		if ((trackForeground && isMobile) || (trackBackground && !isMobile)) {

			try {
				uidTotals.clear();
				// One wall-clock time is shared by all UID reads of this pass.
				long timestamp1 = System.currentTimeMillis();

				Iterator e = uids.iterator();
				while (e.hasNext()) {
					int uid = ((Integer) e.next()).intValue();
					long rx = TrafficStatsUtil.getRxBytes(uid, timestamp1);
					long tx = TrafficStatsUtil.getTxBytes(uid, timestamp1);

					// -1 on both counters means no data available for this uid
					if (rx == -1 && tx == -1) {
						continue;
					}

					// A failure for one UID is logged and skipped so the rest of the list is still
					// booked.
					TrafficHistory p;
					try {
						p = (TrafficHistory) traces.get(uid);
					} catch (Exception ex) {
						CoreMediator.logError(ex);
						new StringBuilder("Trace.update (inner3): ").append(ex.toString());
						continue;
					}

					if (p == null) {
						try {
							p = new TrafficHistory(uid);
							p.updateTextData(CoreMediator.getContext());
							p.updateEntry(timestamp, isMobile, rx, tx, screenOn, way);
							traces.put(uid, p);
							new StringBuilder("started trace: ").append(p.getDescription());
						} catch (Exception ex) {
							CoreMediator.logError(ex);
							new StringBuilder("Trace.update (inner6): ").append(ex.toString());
							continue;
						}
					} else {
						p.updateEntry(timestamp, isMobile, rx, tx, screenOn, way);
					}

					// UIDs of 12 and below stay out of the per-app backup; a UID enters it only
					// when one of its four unreported counters is positive.
					if (uid > 12) {
						TrafficCounters2 t = p.getUnreportedTotals();
						if (t.packetsIn > 0 || t.packetsOut > 0 || t.bytesIn > 0 || t.bytesOut > 0) {
							uidTotals.put(uid, t);
						}
					}
				}

			} catch (Exception ex) {

				CoreMediator.logError(ex);
				new StringBuilder("Trace.update (inner): ").append(ex.toString());
			}
		}
	}

	/**
	 * Fills result with device-wide totals in rxBytes/txBytes and mobile-only bytes in
	 * rxPackets/txPackets, either from TrafficStats or by summing interface lines of
	 * /proc/net/dev.
	 */
	private void readTrafficStats(TrafficCounters result) {

		result.reset(); // Reset zero. If not combines the old one's

		if (!useProcNetDev) {

			// The mobile readings go into the packet fields; updateTraffic takes its mobile deltas
			// from them.
			result.rxBytes = TrafficStats.getTotalRxBytes();
			result.rxPackets = TrafficStats.getMobileRxBytes();
			result.txBytes = TrafficStats.getTotalTxBytes();
			result.txPackets = TrafficStats.getMobileTxBytes();

		} else {

			com.tm.device.TrafficCounters proc = procCounters;

			BufferedReader rdr = null;
			try {
				proc.reset();
				// The first two lines of /proc/net/dev are column headers, so parsing starts at
				// line index 2; after the colon the first column is received bytes and the ninth
				// is transmitted bytes.
				rdr = new BufferedReader(new FileReader("/proc/net/dev"));

				String interfaceLine;
				int lnr = 0;
				while ((interfaceLine = rdr.readLine()) != null) {

					if (lnr >= 2) {
						int p = interfaceLine.indexOf(":");
						if (p > 0) {
							String iname = interfaceLine.substring(0, p).trim();

							// look for known interface candidates, reuse existing traffic
							// counter structures
							int ifaceCode = -1;
							// rmnet* and pdp0 count as mobile (code 20), eth0 and names ending in
							// wlan0 as the other group (code 10); every other interface is
							// ignored.
							if (iname.startsWith("rmnet")) {
								ifaceCode = 20;
							} else if (iname.contentEquals("eth0")) {
								ifaceCode = 10;
							} else if (iname.endsWith("wlan0")) {
								ifaceCode = 10;
							} else if (iname.contentEquals("pdp0")) {
								ifaceCode = 20;
							}

							if (ifaceCode >= 0) {

								interfaceLine = interfaceLine.substring(p + 1).trim();
								// The limit of 10 keeps at most ten fields, the last one holding
								// the rest of the line; lines with fewer fields are skipped.
								String[] counters = interfaceLine.split("\\s+", 10);
								if (counters != null && counters.length >= 10) {

									long iRx = Long.parseLong(counters[0]);
									long iTx = Long.parseLong(counters[8]);

									// Sums per group into procCounters: code 10 adds receive to
									// mobileStart and transmit to wifiStart, code 20 adds receive
									// to mobileBytes and transmit to wifiBytes. A negative field
									// is ignored, and a sum still below zero is replaced rather
									// than added to.
									switch (ifaceCode) {
									case 10:
										if (iRx >= 0) {
											if (proc.mobileStart >= 0) {
												proc.mobileStart += iRx;
											} else {
												proc.mobileStart = iRx;
											}
										}
										if (iTx >= 0) {
											if (proc.wifiStart >= 0) {
												proc.wifiStart += iTx;
											} else {
												proc.wifiStart = iTx;
											}
										}
										break;

									case 20:
										if (iRx >= 0) {
											if (proc.mobileBytes >= 0) {
												proc.mobileBytes += iRx;
											} else {
												proc.mobileBytes = iRx;
											}
										}
										if (iTx >= 0) {
											if (proc.wifiBytes >= 0) {
												proc.wifiBytes += iTx;
											} else {
												proc.wifiBytes = iTx;
											}
										}
										break;
									}
								}
							}
						}
					}

					lnr++;
				}
			} catch (Exception ex) {
				CoreMediator.logError(ex);
			} finally {

				if (rdr != null) {
					try {
						rdr.close();
					} catch (Exception ex) {
						CoreMediator.logError(ex);
					}
				}
			}

			// The totals combine the code 10 sums, with a negative sum read as zero, with the
			// figures from getMobileBytes and getWifiBytes, which also fill the mobile fields.
			result.rxBytes = (proc.mobileStart >= 0 ? proc.mobileStart : 0) + proc.getMobileBytes();
			result.rxPackets = proc.getMobileBytes();
			result.txBytes = proc.getWifiBytes() + (proc.wifiStart >= 0 ? proc.wifiStart : 0);
			result.txPackets = proc.getWifiBytes();
		}
	}

	/**
	 * Reads the counters once, turns them into deltas against the baselines and books them into
	 * the total trace, the app traces and the tethering traces, then triggers cell limits, a
	 * monitor update and a throttled saveState. way goes through to TrafficHistory.updateEntry;
	 * the value returned by the total trace's updateEntry replaces it for the later bookings. Any
	 * exception is logged and ends the pass.
	 */
	private void updateTraffic(ArrayList uids, long timestamp, boolean mobileConnected, int way) {
		
		// With all four tracking flags off nothing is read, so the baselines stay where they were.
		if (!trackForeground && !trackBackground && !trackMobile && !trackWifi) {
            return;
        }
		
		// way 0 is only booked for an explicit UID list.
		if (uids == null && way == 0) {
			return;
		}

		try {

			long rx = -1;
			long tx = -1;
			long rxTotal = -1;
			long txTotal = -1;

			// immediately read out the current traffic data once the update
			// starts
			readTrafficStats(snapshot);
			

			// Total deltas need a baseline of zero or more, mobile deltas a baseline above zero;
			// e.g. lastTotalRx 1000 and a reading of 1500 give rxTotal 500.
			if (lastTotalRx >= 0 && lastTotalTx >= 0) {
				rxTotal = snapshot.rxBytes - lastTotalRx;
				txTotal = snapshot.txBytes - lastTotalTx;
			}

			if (lastMobileRx > 0 && lastMobileTx > 0) {
				rx = snapshot.rxPackets - lastMobileRx;
				tx = snapshot.txPackets - lastMobileTx;
			}

			// A negative delta, from a missing baseline or a counter that went backwards (a
			// reading of 200 after 1000), books zero and rebases on the current reading instead.
			if (rxTotal < 0 || txTotal < 0) {
				rxTotal = 0;
				txTotal = 0;
				lastTotalRx = snapshot.rxBytes;
				lastTotalTx = snapshot.txBytes;
			}

			if (rx < 0 || tx < 0) {
				// no valid mobile baseline, start a new one
				rx = 0;
				tx = 0;
				lastMobileRx = snapshot.rxPackets;
				lastMobileTx = snapshot.txPackets;
			}

			if (trackMobile || trackWifi) {

				// The connection type of the last total entry, or mobileConnected when there is
				// none, picks whether the mobile delta or the device-wide delta is booked; the
				// other one is dropped for this pass.
				TrafficHistory ta = ((TrafficHistory) traces.get(1));
				if (ta != null) {

					boolean isMobile = false;
					TrafficRecord lastrecord = ta.getLastEntry();
					if (lastrecord != null) {
						isMobile = lastrecord.mobile;
					} else {
						isMobile = mobileConnected;
					}

					if (isMobile && trackMobile) {

						way = ta.updateEntry(timestamp, mobileConnected, rx, tx, screenOn, way);
						// Apart from the rebase above, only this branch moves the mobile baseline;
						// after a WiFi booking it stays, so the next mobile delta spans the whole
						// gap.
						lastMobileRx = snapshot.rxPackets;
						lastMobileTx = snapshot.txPackets;

						mobileRxTotal += rx;
						mobileTxTotal += tx;
						

					} else if (!isMobile && trackWifi) {

						way = ta.updateEntry(timestamp, mobileConnected, rxTotal, txTotal, screenOn, way);
						wifiRxTotal += rxTotal;
						wifiTxTotal += txTotal;
						

					}
					// The total baseline moves after either branch, and also when the chosen type
					// is not tracked, so that traffic is not carried into a later delta.
					lastTotalRx = snapshot.rxBytes;
					lastTotalTx = snapshot.txBytes;
				} else {
					new StringBuilder().append(getClass().getSimpleName()).append(": missing for total traffic");
				}
			}

			if (uids == null) {
				uids = new ArrayList(traces.size());
			}

			// try to get the historical apps traffic, store default zero traces only if supposed
			// to store new data as well
			if (way != 0) {
				// Adds every traced UID, so traces missing from the caller's list still get an
				// update; with way 0 only the given UIDs are read.
				Enumeration e = traces.keys();
				while (e.hasMoreElements()) {
					Integer k = (Integer) e.nextElement();
					if (!uids.contains(k)) {
						uids.add(k);
					}
				}
			}

			
			// updateTraces gets the live connection flag, not the type of the last total entry.
			updateTraces(timestamp, mobileConnected, way, uids);
			
			
			
			// Tethering 
			
			tethering.update();
			
			
			
			// treat wifi tethering traffic
			
			
			if(tethering.getTetherType().intValue() == 1) {
			  // Each tethering trace is booked on every pass that gets this far: the trace
			  // matching the tether type (1 WiFi, 2 USB, 3 Bluetooth, 4 other) gets the tethering
			  // delta and the rest get zero. The WiFi hotspot trace is booked as mobile in both
			  // branches, the others follow mobileConnected.
			  new StringBuilder("WIFI-TetheringTraffic Rx: ").append(tethering.getRxDelta()).append(" Tx: ").append(tethering.getTxDelta());
	          recordUidTraffic(5, tethering.getRxDelta(), tethering.getTxDelta(), timestamp, true, way);}
			else {
			recordUidTraffic(5, 0, 0, timestamp, true, way);}
			
			// treat USB tethering traffic
			
			if(tethering.getTetherType().intValue() == 2) {
            new StringBuilder("USB-TetheringTraffic Rx: ").append(tethering.getRxDelta()).append(" Tx: ").append(tethering.getTxDelta());
            recordUidTraffic(7, tethering.getRxDelta(), tethering.getTxDelta(), timestamp, mobileConnected, way);}
			else {
			recordUidTraffic(7, 0, 0, timestamp, mobileConnected, way);}
			
			// treat BLUETOOTH tethering traffic
			
			if(tethering.getTetherType().intValue() == 3) {
            new StringBuilder("BLUETOOTH-TetheringTraffic Rx: ").append(tethering.getRxDelta()).append(" Tx: ").append(tethering.getTxDelta());
            recordUidTraffic(10, tethering.getRxDelta(), tethering.getTxDelta(), timestamp, mobileConnected, way);}
			else {
                recordUidTraffic(10, 0, 0, timestamp, mobileConnected, way);}
			
			// treat UNKNOWN tethering traffic
			
			if(tethering.getTetherType().intValue() == 4) {
            new StringBuilder("UNKNOWN-TetheringTraffic Rx: ").append(tethering.getRxDelta()).append(" Tx: ").append(tethering.getTxDelta());
            recordUidTraffic(11, tethering.getRxDelta(), tethering.getTxDelta(), timestamp, mobileConnected, way);}
			else {
	            recordUidTraffic(11, 0, 0, timestamp, mobileConnected, way);}
			
			
			// Without an engine only the monitor update below is sent.
			NetworkMonitor sManager = CoreMediator.getEngine();
			if (sManager != null) {
				sManager.applyCellLimits();
			}

			CoreMediator.getInstance().sendMonitorUpdate();

			// persist the counters at most once a minute
			long timestampEl = SystemClock.elapsedRealtime();
			// lastRefreshTime starts at 0, so the first save happens on the first pass more than a
			// minute after boot; Math.abs also saves when the stored time lies ahead of now.
			if ((Math.abs(timestampEl - lastRefreshTime) > 60 * 1000)) {
				lastRefreshTime = timestampEl;
				saveState();
			}

		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	/**
	 * Drops every trace and seeds the fixed UIDs: 1 for the total, 5, 7, 10 and 11 for tethering,
	 * 8 for the flagged debug trace that applyCorrection writes, and 1013 and 1019 for two system
	 * servers. recordUidTraffic, applyCorrection and the totals getters rely on these entries
	 * existing.
	 */
	private void resetTraces() {

		traces.clear();

		TrafficHistory ta = new TrafficHistory(1, "Total Traffic");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);

		ta = new TrafficHistory(5, "Tethering Traffic (WiFi Hotspot)");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);
		
		ta = new TrafficHistory(7, "Tethering Traffic (USB)");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);
		
		ta = new TrafficHistory(10, "Tethering Traffic (BlueTooth)");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);
		
		ta = new TrafficHistory(11, "Tethering Traffic (Unknown)");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);

		ta = new TrafficHistory(8, "DEBUG ONLY: SET_TRAFFIC");
		// Flagged traces are left out of refreshAppList.
		ta.flagged = true;
		traces.put(ta.getUid(), ta);

		ta = new TrafficHistory(1013, "Android Media Server");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);

		ta = new TrafficHistory(1019, "Android DRM Server");
		ta.flagged = false;
		traces.put(ta.getUid(), ta);
	}

	/**
	 * Writes the running totals and one record uid|packetsIn|packetsOut|bytesIn|bytesOut# per
	 * entry of uidTotals, the format restoreBackup reads back; e.g. UID 10123 with counters 1, 2,
	 * 300 and 400 becomes 10123|1|2|300|400#. Failures are logged.
	 */
	private void saveState() {

		try {
			PrefsEditor editor = new PrefsEditor();

			
			editor.putLong("bck.dmr", mobileRxTotal);
			editor.putLong("bck.dmt", mobileTxTotal);
			editor.putLong("bck.dwr", wifiRxTotal);
			editor.putLong("bck.dwt", wifiTxTotal);

			if (uidTotals != null) {
				StringBuilder closedUids = new StringBuilder();
				for (int i = 0; i < uidTotals.size(); i++) {
					int uid = uidTotals.keyAt(i);
					TrafficCounters2 tc = (TrafficCounters2) uidTotals.valueAt(i);

					closedUids.append(uid).append("|");
					closedUids.append(tc.packetsIn).append("|").append(tc.packetsOut).append("|");
					closedUids.append(tc.bytesIn).append("|").append(tc.bytesOut);
					closedUids.append("#");
				}
				editor.putString("bck.dapps", closedUids.toString());
				
			}
			editor.commit();
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
	}

	/**
	 * Drops traces of UIDs above 12 that are not system UIDs and for which
	 * PackageManager.getNameForUid returns null, meaning no installed package holds that UID.
	 */
	private void removeUninstalledUids() {

		PackageManager pm = CoreMediator.getContext().getPackageManager();
		if (pm != null) {

			Enumeration e = traces.keys();
			while (e.hasMoreElements()) {
				Integer uid = (Integer) e.nextElement();

				if (uid > 12 && !NetworkUtils.isSystemUid(uid)) {
					String pkg = pm.getNameForUid(uid);
					if (pkg == null) {
						traces.remove(uid);
					}
				}
			}
		}
	}

	/**
	 * Under the lock, prunes and aggregates, then copies every trace with the TrafficHistory copy
	 * constructor before calling markAllCleaned on the live one, so the copy keeps what cleaning
	 * clears. Returns null on any exception, which isReady reports as not ready.
	 */
	private Hashtable snapshotTraces() {
		lock.lock();

		Hashtable snapshot;
		try {

			removeUninstalledUids();
			aggregateTraces();

			snapshot = new Hashtable(traces.size());
			Enumeration e = traces.keys();
			while (e.hasMoreElements()) {
				Integer k = (Integer) e.nextElement();
				TrafficHistory ta = (TrafficHistory) traces.get(k);
				snapshot.put(k, new TrafficHistory(ta));
				ta.markAllCleaned();
			}
		} catch (Exception ex) {
			return null;
		} finally {
			lock.unlock();
		}

		return snapshot;
	}

	/**
	 * Spreads each finished total entry over the app entries that started inside its span, scaling
	 * app bytes down when together they exceed the total. The foreground flag marks handled
	 * entries: handled total entries are skipped and each queued app entry is flagged, so an entry
	 * is processed once. The newest total entry is never processed here.
	 */
	private void aggregateTraces() {

		TrafficHistory total = ((TrafficHistory) traces.get(1));

		long startTime = 0;
		long endTime = 0;
		long totalRx = 0;
		long totalTx = 0;

		// update with the latest traffic data before aggregation
		recordTraffic(System.currentTimeMillis(), NetworkUtils.isMobileNetworkConnected(), 2);

		PriorityQueue rxQueue = new PriorityQueue(10, new TrafficComparator(TrafficComparator.SORT_BY_RX));
		PriorityQueue txQueue = new PriorityQueue(10, new TrafficComparator(TrafficComparator.SORT_BY_TX));

		// UID 1 must have a trace; with fewer than two total entries the loop does nothing.
		ArrayList traceData = total.getEntries();
		for (int j = 0; j < traceData.size() - 1; j++) {
			TrafficRecord tot = ((TrafficRecord) traceData.get(j));

			if (tot.foreground) {
				continue;
			}

			startTime = tot.startMillis;
			endTime = tot.endMillis;

			Enumeration e = traces.keys();
			while (e.hasMoreElements()) {
				Integer k = (Integer) e.nextElement();

				int uid = k.intValue();
				// Summary UIDs below 12 other than the tethering ones are not scaled; for UID 2,
				// unhandled entries starting before this total entry's end are only flagged as
				// handled.
				if (uid < 12 && uid != 5 && uid != 7 && uid != 10 && uid != 11) {

					if (uid == 2) {

						ArrayList traceList = ((TrafficHistory) traces.get(k)).getEntries();
						for (int i = 0; i < traceList.size(); i++) {
							TrafficRecord entry = ((TrafficRecord) traceList.get(i));

							if (entry.foreground) {
								continue;
							}

							if (entry.startMillis < endTime) {
								entry.foreground = true;
							}
						}
					}
					continue;
				}

				ArrayList traceList = ((TrafficHistory) traces.get(k)).getEntries();
				for (int i = 0; i < traceList.size(); i++) {
					TrafficRecord entry = ((TrafficRecord) traceList.get(i));
					if (entry.foreground) {
						continue;
					}

					// App entries count toward this total entry when they start in [startTime,
					// endTime).
					if (entry.startMillis >= startTime && entry.startMillis < endTime) {

						rxQueue.add(entry);
						txQueue.add(entry);

						totalRx += entry.getRxBytes();
						totalTx += entry.getTxBytes();
					}
				}

			}

			tot.foreground = true;

			long totalRxFrom = totalRx;
			long totalTxFrom = totalTx;
			totalRx = 0;
			totalTx = 0;

			// Half of the total entry is the cap for app traffic accepted unscaled.
			long largestRxUsed = tot.getRxBytes() / 2;
			long largestTxUsed = tot.getTxBytes() / 2;

			long totalTxTo = tot.getTxBytes();
			long totalRxTo = tot.getRxBytes();

			// Received bytes are scaled only when the apps together received more than the total;
			// sent bytes whenever the apps sent anything.
			boolean largestRxUsage = totalRxFrom > totalRxTo;
			boolean largestTxUsage = totalTxFrom > 0;
			TrafficRecord te = null;

			while (rxQueue.size() > 0) {

				te = (TrafficRecord) rxQueue.poll();
				
				// Worked example: total rx 1000, app rx 1600 polled as 300, 700, 600, cap 500. 300
				// fits and is accepted (sum 300); 700 would pass the cap, so rest =
				// (1600-300)/(1000-300) ≈ 1.857 and it becomes 376; 600 likewise becomes 323. The
				// booked sum, 999, matches the total. Scaled entries keep their old value in rxEnd
				// and do not raise the accepted sum.
				if (largestRxUsage && te.getRxBytes() + totalRx > largestRxUsed) {

					// A rest of 1 or less, including a negative one, leaves the entry unchanged.
					double rest = (totalRxFrom - totalRx) / (double) (totalRxTo - totalRx);
					if (rest > 1) {
						te.rxEnd = te.rxBytes;
						te.rxBytes = (long) (te.rxBytes / rest);
					}

				} else {
					totalRx += te.getRxBytes();
				}
				te.foreground = true;
				
			}

			

			while (txQueue.size() > 0) {

				te = (TrafficRecord) txQueue.poll();
				
				// Same scheme as for received bytes.
				if (largestTxUsage && te.getTxBytes() + totalTx > largestTxUsed) {
					
					double rest = (totalTxFrom - totalTx) / (double) (totalTxTo - totalTx);
					// When the accepted sum equals the total the divisor is zero: a positive
					// remainder gives infinity and sets the entry's sent bytes to 0, a zero
					// remainder gives NaN and leaves it unchanged.
					if (rest == Double.POSITIVE_INFINITY) {
						te.txEnd = te.txBytes;
						te.txBytes = 0;
					} else if (rest > 1) {
						te.txEnd = te.txBytes;
						te.txBytes = (long) (te.txBytes / rest);
					}

				} else {
					totalTx += te.getTxBytes();
				}
				te.foreground = true;
				
			}
			// Prepares the queues and sums for the next total entry.
			rxQueue.clear();
			txQueue.clear();

			totalRx = 0;
			totalTx = 0;
			startTime = 0;
			endTime = 0;
		}

		mergeHourlyRecords();
	}
	
	/**
	 * For each trace whose newest entry is still open, walks back from the end and folds an entry
	 * into the one before it when both are flagged foreground, share the wifi and mobile flags,
	 * and start less than an hour apart within the same hour of day; 10:05 and 10:55 merge, 10:59
	 * and 11:01 do not. A mismatch closes the later entry, and the walk stops at the first closed
	 * entry.
	 */
	private void mergeHourlyRecords() {

		Calendar calendar = new GregorianCalendar();
		Calendar cal = new GregorianCalendar();

		Enumeration e = traces.keys();
		while (e.hasMoreElements()) {
			Integer k = (Integer) e.nextElement();

			TrafficHistory ta = (TrafficHistory) traces.get(k);
			if (ta != null) {

				ArrayList traceList = ta.getEntries();

				if (traceList != null && traceList.size() >= 2) {
					TrafficRecord previous = (TrafficRecord) traceList.get(traceList.size() - 1);

					if (!previous.closed) {
						cal.setTimeInMillis(previous.startMillis);
						for (int i = traceList.size() - 2; i >= 0; i--) {

							TrafficRecord entry = (TrafficRecord) traceList.get(i);
							calendar.setTimeInMillis(entry.startMillis);

							if (entry.foreground && previous.foreground) {

								boolean sameConnection = entry.wifi == previous.wifi
										&& entry.mobile == previous.mobile;

								// A merge sums bytes, end values and sequence, takes the later
								// entry's running totals, roaming and end time, and removes the
								// later entry, so the merged entry becomes the next comparison
								// partner.
								if (sameConnection && Math.abs(cal.getTimeInMillis() - calendar.getTimeInMillis()) < 1000 * 60 * 60
										&& cal.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)) {

									entry.rxBytes += previous.rxBytes;
									entry.txBytes += previous.txBytes;
									entry.rxEnd += previous.rxEnd;
									entry.txEnd += previous.txEnd;
									entry.rxTotal = previous.rxTotal;
									entry.txTotal = previous.txTotal;
									entry.sequence += previous.sequence;
									entry.roaming = previous.roaming;

									// Back-to-back entries add previous.type - 1, so two
									// contiguous type 1 entries stay 1; entries with a gap add the
									// full type.
									if (entry.endMillis == previous.startMillis && previous.type > 0) {

										entry.type += (previous.type - 1);
									} else if (entry.endMillis != previous.startMillis) {
										entry.type += previous.type;
									}
									entry.endMillis = previous.endMillis;

									traceList.remove(i + 1);
								} else {
									previous.closed = true;
								}
							}

							if (entry.closed) {
								break;
							} else {
								// The calendars are swapped so cal keeps the start time of the new
								// comparison partner without another setTimeInMillis.
								cal = calendar;
								previous = entry;
								calendar = new GregorianCalendar();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the total trace (UID 1) seeded by resetTraces.
	 */
	public final TrafficTotals getTotal(Calendar month) {
		return ((TrafficHistory) traces.get(1)).getTotalsForDay(month);
	}

	/**
	 * Throws NullPointerException when uid has no trace.
	 */
	public final AppTrafficEntry getTotalForUid(Calendar month, int uid) {
		return ((TrafficHistory) traces.get(uid)).getSummaryForDay(month);
	}

	/**
	 * Under the lock, clears the running totals and the mobile baseline, writes them to
	 * preferences and reseeds the traces. bck.mr and bck.mt become -1, so loadFromSource skips the
	 * saved-baseline delta; the device-wide baseline is kept.
	 */
	public final void reset4() {
		lock.lock();
		try {
			wifiRxTotal = 0;
			wifiTxTotal = 0;
			mobileRxTotal = 0;
			mobileTxTotal = 0;

			lastMobileRx = -1;
			lastMobileTx = -1;

			try {
				PrefsEditor ed = new PrefsEditor();

				ed.putLong("bck.mr", lastMobileRx);
				ed.putLong("bck.mt", lastMobileTx);
				ed.putLong("bck.dmr", mobileRxTotal);
				ed.putLong("bck.dmt", mobileTxTotal);
				ed.putLong("bck.dwr", wifiRxTotal);
				ed.putLong("bck.dwt", wifiTxTotal);
				ed.commit();
			} catch (Exception ex) {
				CoreMediator.logError(ex);
			}

			resetTraces();
			CoreMediator.getInstance().sendMonitorUpdate();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Success raises dbBackupCount and failure raises dbRestoreCount; both and the duration appear
	 * in the next appendDebugInfo report.
	 */
	public final void recordBackupResult(int duration, boolean success) {

		lastBackupDuration = duration;

		if (success) {
			dbBackupCount++;
		} else {
			dbRestoreCount++;
		}
	}

	/**
	 * Adds the difference between newValue and today's debug-trace sum for the chosen connection
	 * to both the debug trace (UID 8) and the total trace, split evenly between receive and send.
	 * E.g. newValue 1000 against 400 adds 300 each way; halving an odd difference drops one byte,
	 * and a smaller newValue books negative amounts.
	 */
	public final void applyCorrection(long newValue, boolean is3g) {

		TrafficHistory debug = (TrafficHistory) traces.get(8);
		TrafficTotals2 totals = debug.getTodayTotals();

		long oldValue = is3g ? totals.mobileRx + totals.mobileTx : totals.wifiRx + totals.wifiTx;

		long diff = newValue - oldValue;

		TrafficTotals2 tot = new TrafficTotals2();
		if (is3g) {
			tot.mobileRx = diff / 2;
			tot.mobileTx = diff / 2;
		} else {
			tot.wifiRx = diff / 2;
			tot.wifiTx = diff / 2;
		}

		debug.addTotals(tot, startDay);

		TrafficHistory total = (TrafficHistory) traces.get(1);
		total.getTodayTotals();

		total.addTotals(tot, startDay);
	}

	/**
	 * Writes the snapshot from isReady to the DAO and forgets it; with no pending snapshot or a
	 * null DAO nothing happens.
	 */
	@Override
	public final void onResult(StatsDao result) {

		if (result != null && pendingTraffic != null) {
			result.saveTraces(pendingTraffic);
			pendingTraffic = null;
		}
	}

	/**
	 * Under the lock, prunes and aggregates the traces, then appends an AppData block with trace
	 * counts, backup statistics, each trace's own text, build time and known tethering interfaces.
	 * Nothing is appended when no trace produced text. The statistics are reset after being
	 * written, so each report covers the time since the last one; an exception is logged and
	 * appends an exception token with its message.
	 */
	public final void appendDebugInfo(StringBuilder sb) {

		lock.lock();
		try {
			long now = SystemClock.elapsedRealtime();
			removeUninstalledUids();
			aggregateTraces();
			PackageManager pm = CoreMediator.getContext().getPackageManager();

			StringBuilder traffic = new StringBuilder();
			for (TrafficHistory trace : ((Collection<TrafficHistory>) traces.values())) {
				trace.appendTrace(traffic, startDay, pm);
			}

			if (traffic.length() > 0) {
				sb.append("AppData{v{3}");
				if (traces != null) {
					sb.append("UIDs{" + traces.size() + "}");
				}
				if (visibleUids != null) {
					sb.append("UIDsVis{" + visibleUids.size() + "}");
				}
				sb.append("UIDsReg{" + registeredUids + "}");

				sb.append("dtDBbck{" + CodecUtils.formatDate(lastBackupDate) + "}");
				sb.append("dtDBrst{" + CodecUtils.formatDate(lastResetDate) + "}");
				sb.append("dlDBbck{" + backupDownloadBytes + "}");
				sb.append("dlDBbckT{" + lastBackupDuration + "}");
				sb.append("dlDBrst{" + lastUpdateDuration + "}");
				sb.append("DBstats{" + dbBackupCount + "#" + dbRestoreCount + "#" + dbUpdateOkCount
						+ "#" + dbUpdateErrorCount + "}");

				dbRestoreCount = 0;
				dbBackupCount = 0;
				dbUpdateErrorCount = 0;
				dbUpdateOkCount = 0;
				backupDownloadBytes = -1;
				lastBackupDuration = -1;
				lastUpdateDuration = -1;
				sb.append(traffic.toString());
				// Milliseconds spent since the report started.
				sb.append("dl{" + (SystemClock.elapsedRealtime() - now) + "}");
				if (tethering != null) sb.append("tif{"+tethering.joinKnownInterfaces()+"}");
				sb.append("}");
			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
			sb.append("}exception{" + ex.getMessage() + "}");
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Periodic update with the caller's UID list; with way 0 a null list books nothing.
	 */
	public final void onTrafficUpdate(ArrayList uids, long timestamp, boolean connected) {
		lock.lock();
		try {
			if (uids != null) {
				registeredUids = uids.size();
			}

			updateTraffic(uids, timestamp, connected, 0);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Takes effect for entries booked from the next update on.
	 */
	public final void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public final int getTraceCount() {
		return traces == null ? 0 : traces.size();
	}

	/**
	 * Rebuilds all traces from the DAO, reconstructs the total trace's WiFi and mobile entries
	 * from the bck.* preferences, replays the per-app backup and books a fresh update with way 16.
	 * The matching success or error counter is raised and the timing is passed to PhoneStats; on
	 * failure NetworkUtils.init() is called and the call count raised.
	 */
	public final void loadFromSource(StatsDao result) {

		long startTime = System.currentTimeMillis();
		long startTimeNs = System.nanoTime();
		this.lastResetDate = new Date();

		boolean success = true;

		lock.lock();

		try {
			resetTraces();

			// Trace indexes in the DAO start at 1; each loaded history reports its own UID,
			// replacing any trace seeded under that UID.
			int traceCount = result.countTrace();
			for (int i = 0; i < traceCount; i++) {
				TrafficHistory history = new TrafficHistory();
				int uid = history.loadFromDatabase(result, i + 1);
				traces.put(uid, history);
			}

			TrafficRecord mobileTotal = null;
			TrafficRecord wifiTotal = null;
			try {
				TrafficHistory total = (TrafficHistory) traces.get(1);
				if (total != null) {

					mobileRxTotal = PrefStore.getLong2("bck.dmr", 0);
					mobileTxTotal = PrefStore.getLong2("bck.dmt", 0);
					wifiRxTotal = PrefStore.getLong2("bck.dwr", 0);
					wifiTxTotal = PrefStore.getLong2("bck.dwt", 0);

					long savedRx = PrefStore.getLong2("bck.mr", -1);
					long savedTx = PrefStore.getLong2("bck.mt", -1);
					
					

					if (wifiRxTotal < 0) {
						wifiRxTotal = 0;
					}
					if (wifiTxTotal < 0) {
						wifiTxTotal = 0;
					}

					// WiFi bytes not yet taken by isReady become one foreground entry stamped with
					// the reset time, so aggregateTraces does not rescale it.
					if (wifiRxTotal > 0 || wifiTxTotal > 0) {
						wifiTotal = new TrafficRecord(lastResetDate.getTime(), 0, 0, false, false);
						wifiTotal.rxBytes = wifiRxTotal;
						wifiTotal.txBytes = wifiTxTotal;
						wifiTotal.foreground = true;
					}

					readTrafficStats(snapshot);

					long tmpRx = 0;
					long tmpTx = 0;

					// The mobile delta since the saved baseline; e.g. bck.mr 5000 and a reading of
					// 8000 give 3000.
					if (savedRx >= 0 && savedTx >= 0) {
						tmpRx = snapshot.rxPackets - savedRx;
						tmpTx = snapshot.txPackets - savedTx;
					}

					// fall back to the saved deltas when they are larger than the system counters
					if ((tmpRx + tmpTx) < (mobileRxTotal + mobileTxTotal)) {
						// E.g. saved totals of 4000 beat a delta of 3000, as they do when the
						// reading fell below the saved baseline and the delta went negative.
						tmpRx = mobileRxTotal;
						tmpTx = mobileTxTotal;
					}

					if (tmpRx < 0) {
						tmpRx = 0;
					}
					if (tmpTx < 0) {
						tmpTx = 0;
					}

					if (tmpRx > 0 || tmpTx > 0) {
						mobileTotal = new TrafficRecord(lastResetDate.getTime(), 0, 0, true, false);
						mobileTotal.rxBytes = tmpRx;
						mobileTotal.txBytes = tmpTx;
						mobileTotal.foreground = true;
					}
				}
			} catch (Exception ce) {
			}

			TrafficHistory total = (TrafficHistory) traces.get(1);
			if (total != null) {
				if (wifiTotal != null) {
					total.addEntry(wifiTotal);
				}
				if (mobileTotal != null) {
					total.addEntry(mobileTotal);
				}
			}
			
			

			// Replayed before the update below, whose non-zero way makes updateTraffic cover every
			// traced UID, including those restored here.
			restoreBackup(startTime);
			

			recordTraffic(System.currentTimeMillis(), NetworkUtils.isMobileNetworkConnected(), 16);
			
			

			CoreMediator.getInstance().sendMonitorUpdate();

		} catch (Exception e) {
			success = false;
			CoreMediator.logError(e);

			NetworkUtils.init();

		} finally {
			lock.unlock();
		}

		// Counted after the lock is released.
		if (success) {
			dbUpdateOkCount++;
		} else {
			dbUpdateErrorCount++;
		}

		long endTimeNs = System.nanoTime();
		// lastUpdateDuration comes from nanoTime in milliseconds, while updateDuration uses
		// wall-clock time.
		this.lastUpdateDuration = (int) ((endTimeNs - startTimeNs) / 1000000.0);

		int updateDuration = (int) (System.currentTimeMillis() - startTime);

		final PhoneStats phone = CoreMediator.getPreferences();
		phone.recordCellChange(startTime);
		phone.setSignalLevel(updateDuration);

		if (!success) {
			phone.incrementCallCount();
		}
	}

	/**
	 * Returns the live list; refreshAppList replaces it, so a reference taken earlier keeps the
	 * old list.
	 */
	public final List getVisibleUids() {
		return visibleUids;
	}

	public final List getVisibleNames() {
		return visibleNames;
	}

	/**
	 * Builds the parallel visibleUids/visibleNames lists: summary rows (UIDs below 12) in table
	 * order, then a System Traffic row, then app rows in SummaryComparator order. Flagged traces
	 * and traces without data are skipped; aggregation picks the daily or the period report.
	 */
	public final void refreshAppList() {

		lock.lock();
		PriorityQueue rxQueue = null;
		try {

			aggregateTraces();
			SystemClock.elapsedRealtime();

			AppEntry appInfo = new AppEntry("DEBUG ONLY: AppSum Traffic");
			// Collects every app row so System Traffic can be derived from the total.
			TrafficRow appSum = new TrafficRow(3, true, appInfo);

			removeUninstalledUids();

			rxQueue = new PriorityQueue(traces.size(), new SummaryComparator(sortOrder));

			int count = traces.size();

			visibleUids = new ArrayList(count);
			visibleNames = new ArrayList(count);

			TrafficRow total = null;
			TrafficRow tetheringWifi = null;
			TrafficRow tetheringUsb = null;
			TrafficRow tetheringBluetooth = null;
			TrafficRow tetheringUnknown = null;
			TrafficRow debug = null;

			Enumeration e = traces.keys();
			while (e.hasMoreElements()) {
				Integer k = (Integer) e.nextElement();
				TrafficHistory ta = (TrafficHistory) traces.get(k);
				if (ta.flagged || !ta.hasData()) {
					continue;
				}

				TrafficRow row;
				if (aggregation == AggregationMode.DAY) {
					row = ta.getDayReport(startDay, CoreMediator.getContext());
				} else {
					row = ta.getReport(startDay, CoreMediator.getContext());
				}

				// UIDs from 12 up are apps, lower UIDs hold summaries
				if (ta.getUid() >= 12) {

					rxQueue.add(row);
					appSum.addRow(row);

				} else {
					if (ta.getUid() == 1) {
						total = row;
					} else if (ta.getUid() == 5) {
						tetheringWifi = row;
					} else if (ta.getUid() == 7) {
						tetheringUsb = row;
					} else if (ta.getUid() == 10) {
						tetheringBluetooth = row;
					} else if (ta.getUid() == 11) {
						tetheringUnknown = row;
					} else if (ta.getUid() == 8) {

						debug = row;
					}

					visibleUids.add(row);
					String detail = row.getDetail();

					if (detail == null) {
						detail = "Package name unknown";
					}
					visibleNames.add(detail);
				}
			}

			// System Traffic is the total minus all app rows, tethering rows and the debug row,
			// with negatives clamped; e.g. total 10 MB, apps 7 MB and USB tethering 2 MB leave 1
			// MB. Without a total row it is left out.
			if (total != null) {

				TrafficRow systemTraffic = new TrafficRow(6, false, new AppEntry(
						"System Traffic"));
				systemTraffic.copyFrom(total);

				systemTraffic.subtractRow(appSum);
				
				// -> Tethering
				
				if (tetheringWifi != null) {

					systemTraffic.subtractRow(tetheringWifi);
					
				}
				
				if (tetheringUsb != null) {

					systemTraffic.subtractRow(tetheringUsb);
					
				}
				
				
				if (tetheringUnknown != null) {

					systemTraffic.subtractRow(tetheringUnknown);
					
				}
				
				if (tetheringBluetooth != null) {

					systemTraffic.subtractRow(tetheringBluetooth);
					
				}
				

				if (debug != null) {
					systemTraffic.subtractRow(debug);
				}
				
				systemTraffic.clampNegatives();

				visibleUids.add(systemTraffic);
				String detail = systemTraffic.getDetail();

				if (detail == null) {
					detail = "Package name unknown";
				}
				visibleNames.add(detail);

			}
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		} finally {
			lock.unlock();
		}

		// App rows are appended after the lock is released, so they follow the summary and System
		// Traffic rows.
		while (rxQueue != null && rxQueue.size() != 0) {

			TrafficRow row = (TrafficRow) rxQueue.remove();

			visibleUids.add(row);
			String detail = row.getDetail();

			if (detail == null) {
				detail = "Package name unknown";
			}
			visibleNames.add(detail);
		}
	}

	public final long getWifiRxTotal() {
		return wifiRxTotal;
	}

	public final long getWifiTxTotal() {
		return wifiTxTotal;
	}

	/**
	 * Whichever of the three keys changed last sets startDay; the week value is shifted by one, so
	 * a stored 0 gives 1.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		if (key.equals("PREF_STARTDAY_MONTH")) {
			startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 1);
		}
		if (key.equals("PREF_STARTDAY_WEEK")) {
			startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK", 1) + 1;
		}
		if (key.equals("PREF_STARTDAY_CUSTOM")) {
			startDay = PrefStore.getInt2("PREF_STARTDAY_CUSTOM", 1);
		}
	}

	/**
	 * Takes the snapshot for the DAO and, on success, zeroes the running totals and writes them
	 * with the current mobile baselines (only positive ones) so a later loadFromSource continues
	 * from here. Returns false when the snapshot failed, leaving the totals untouched.
	 */
	@Override
	public final boolean isReady() {

		pendingTraffic = snapshotTraces();
		if (pendingTraffic != null) {
			mobileRxTotal = 0;
			mobileTxTotal = 0;
			wifiRxTotal = 0;
			wifiTxTotal = 0;

			try {
				PrefsEditor ed = new PrefsEditor();

				if (lastMobileRx > 0) {
					ed.putLong("bck.mr", lastMobileRx);
				}
				if (lastMobileTx > 0) {
					ed.putLong("bck.mt", lastMobileTx);
				}

				ed.putLong("bck.dmr", mobileRxTotal);
				ed.putLong("bck.dmt", mobileTxTotal);
				ed.putLong("bck.dwr", wifiRxTotal);
				ed.putLong("bck.dwt", wifiTxTotal);
				// The snapshot holds the bytes that the per-app backup kept for an unsaved stop, so
				// the backup goes, or the next load (restoreBackup) would book them twice.
				ed.putString("bck.dapps", "");
				ed.commit();
			} catch (Exception ex) {
				CoreMediator.logError(ex);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops a pending snapshot without saving it.
	 */
	@Override
	public final void reset() {
		this.pendingTraffic = null;
	}
}
