/*
 * Records mobile service outages as text events and stores them once service returns after a long
 * gap. onCellLocationChanged keeps the latest cell identity, attach flag and change time.
 * onServiceStateChanged watches transitions of the service state and either appends an event
 * section to pendingEvents at once or posts one through the Handler for 10 s later. handleMessage
 * completes a delayed event with the cell state current at delivery. For the flagged event it then
 * stores all pending text under the getLabel key and clears it, while a short outage clears the
 * pending text without storing it.
 */
package com.tm.calltrace;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tm.database.CellInfo;
import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.ReportBuilder;
import com.zalrerix.monitoring.StatusSource;
import com.tm.wifi.Wifi;

public final class CellEventReporter implements Handler.Callback, StatusSource {
	/**
	 * scheduleReport posts with the literal 1, which equals this value, so its messages reach this
	 * case in handleMessage.
	 */
	private static final int MSG_APPEND_EVENT = 1;
	private final Handler handler;
	private final Wifi wifi;
	private final TelephonyManager telephonyManager;
	/**
	 * Event text accumulated across one outage; appendSection and handleMessage add to it, and it
	 * is emptied after storing or when service comes back quickly.
	 */
	private final StringBuilder pendingEvents;
	private final CellInfo cellHistory;
	/**
	 * Until an accepted location arrives this is null, and the dumps then print "null" in its
	 * place.
	 */
	private String lastCellId;
	private boolean attachedFlag;
	/**
	 * Wall-clock time of the last accepted cell change, formatted into every state block.
	 */
	private long lastChangeTime;
	/**
	 * elapsedRealtime at the loss of service, compared against the 120000 ms threshold when
	 * service returns.
	 */
	private long noServiceSince;
	/**
	 * Starts at 0, which is ServiceState's in-service value, so a first out-of-service event
	 * counts as a loss of service.
	 */
	private int lastServiceState;

	public CellEventReporter(final Wifi paramObject) {
		this.wifi = paramObject;
		this.telephonyManager = CoreMediator.getTelephonyManager();
		// Handler(Callback) binds to the constructing thread's Looper, so handleMessage runs on
		// that thread.
		this.handler = new Handler(this);
		this.pendingEvents = new StringBuilder(1000);
		cellHistory = new CellInfo();
	}

	/**
	 * Opens an event as label{dt{now} plus the wifi scan record and leaves it unclosed; the
	 * builder travels as msg.obj and handleMessage adds the cell block and both closing braces 10
	 * s later, so the cell data reflect the state after the delay. arg1 carries paramBoolean as 1
	 * or 0, where 1 means store and clear.
	 */
	private void scheduleReport(final String paramString,
			final boolean paramBoolean) {
		final StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append(paramString).append("{");
		localStringBuilder.append("dt{"
				+ CodecUtils.formatTimestamp(System.currentTimeMillis()) + "}");
		final StringBuilder wifiData = wifi.buildScanRecord();
		if (wifiData != null) {
			localStringBuilder.append(wifiData);
		}
		final Message localMessage = Message.obtain(this.handler, 1,
				paramBoolean ? 1 : 0, 0, localStringBuilder);
		this.handler.sendMessageDelayed(localMessage, 10000L);
	}

	/**
	 * Writes the pipe-separated body cellId|1 or 0|change time|cell history|network type, used
	 * inside c{...} by handleMessage and alone by getStateDump.
	 */
	private void appendState(final StringBuilder paramStringBuilder) {
		paramStringBuilder.append(this.lastCellId).append("|");
		if (this.attachedFlag) {
			paramStringBuilder.append("1|");
		} else {
			paramStringBuilder.append("0|");
		}
		paramStringBuilder
				.append(CodecUtils.formatTimestamp(this.lastChangeTime))
				.append("|");
		paramStringBuilder.append(this.cellHistory.toString()).append("|");
		paramStringBuilder.append(String.valueOf(telephonyManager
				.getNetworkType()));
	}

	/**
	 * Writes a complete event immediately as label{dt{now}c{state}wifi}; unlike scheduleReport,
	 * the cell block precedes the wifi record and reflects the current state.
	 */
	private void appendSection(final StringBuilder paramStringBuilder,
			final String paramString) {
		paramStringBuilder.append(paramString).append("{");
		paramStringBuilder.append("dt{"
				+ CodecUtils.formatTimestamp(System.currentTimeMillis()) + "}");
		paramStringBuilder.append("c{");
		paramStringBuilder.append(this.lastCellId).append("|");
		if (this.attachedFlag) {
			paramStringBuilder.append("1|");
		} else {
			paramStringBuilder.append("0|");
		}
		paramStringBuilder
				.append(CodecUtils.formatTimestamp(this.lastChangeTime))
				.append("|");
		paramStringBuilder.append(this.cellHistory.toString()).append("|");
		paramStringBuilder.append(String.valueOf(this.telephonyManager
				.getNetworkType()));
		paramStringBuilder.append("}");
		final StringBuilder wifiData = this.wifi.buildScanRecord();
		if (wifiData != null) {
			paramStringBuilder.append(wifiData);
		}
		paramStringBuilder.append("}");
	}

	public final String getStateDump() {
		final StringBuilder localStringBuilder = new StringBuilder();
		appendState(localStringBuilder);
		return localStringBuilder.toString();
	}

	/**
	 * Accepts only a GSM location with a positive cid or lac, or a CDMA location with any positive
	 * identifier; a location such as cid -1 and lac -1, a null or another subclass leaves the last
	 * known cell in place. paramString and paramBoolean are stored as given only on acceptance.
	 */
	public final void onCellLocationChanged(final CellLocation paramCellLocation,
			final String paramString, final boolean paramBoolean) {
		try {
			if ((paramCellLocation != null)
					&& ((paramCellLocation instanceof GsmCellLocation))) {
				final GsmCellLocation localGsmCellLocation = (GsmCellLocation) paramCellLocation;
				if ((localGsmCellLocation.getCid() > 0)
						|| (localGsmCellLocation.getLac() > 0)) {
					cellHistory.update(localGsmCellLocation);
					this.lastCellId = paramString;
					this.attachedFlag = paramBoolean;
					this.lastChangeTime = System.currentTimeMillis();
				}
			} else if ((paramCellLocation != null)
					&& ((paramCellLocation instanceof CdmaCellLocation))) {
				final CdmaCellLocation localCdmaCellLocation = (CdmaCellLocation) paramCellLocation;
				if ((localCdmaCellLocation.getBaseStationId() > 0)
						|| (localCdmaCellLocation.getNetworkId() > 0)
						|| (localCdmaCellLocation.getSystemId() > 0)) {
					cellHistory.update(localCdmaCellLocation);
					this.lastCellId = paramString;
					this.attachedFlag = paramBoolean;
					this.lastChangeTime = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	public final void onServiceStateChanged(final ServiceState paramServiceState) {
		try {
			// With no ready SIM the previous state becomes -1, so no transition branch can match
			// on the next event.
			if (this.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
				this.lastServiceState = -1;
			} else {
				// States are ServiceState values: 0 in service, 1 out of service, 2 emergency
				// only; 3 (power off) matches no branch. Losing service starts the outage clock
				// and logs FSL at once.
				if ((paramServiceState.getState() == 1)
						&& (this.lastServiceState == 0)) {
					this.noServiceSince = SystemClock.elapsedRealtime();
					appendSection(this.pendingEvents, "FSL");
				} else if ((paramServiceState.getState() == 2)
						&& (this.lastServiceState == 1)) {
					// Emergency-only after no service gets a delayed LNS event that is not stored
					// on its own.
					scheduleReport("LNS", false);
				} else if ((paramServiceState.getState() == 1)
						&& (this.lastServiceState == 2)) {
					// The outage clock is left unchanged here, so the outage is still measured
					// from the first loss.
					appendSection(this.pendingEvents, "FSL");
				} else if ((paramServiceState.getState() == 2)
						&& (this.lastServiceState == 0)) {
					appendSection(this.pendingEvents, "LNS");
					this.noServiceSince = SystemClock.elapsedRealtime();
				} else if ((paramServiceState.getState() == 0)
						&& ((this.lastServiceState == 1)
								|| (this.lastServiceState == 2))) {
					// An outage longer than 2 minutes, e.g. lost at 100 s and back at 250 s of
					// elapsed time giving 150000 ms, schedules the storing FS event; a shorter one
					// discards everything pending.
					if (SystemClock.elapsedRealtime() - noServiceSince > 120000L) {
						scheduleReport("FS", true);
					} else {
						pendingEvents.delete(0, pendingEvents.length());
					}
				}
				// Recorded even when no branch matched, so the next event compares against this
				// state.
				this.lastServiceState = paramServiceState.getState();
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
	}

	@Override
	public final String getLabel() {
		return "Ser";
	}

	@Override
	public final String getDescription() {
		return "v{1}";
	}

	@Override
	public final ReportBuilder getDetails() {
		return null;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case MSG_APPEND_EVENT:
				final StringBuilder settingsBuilder = (StringBuilder) msg.obj;
				settingsBuilder.append("c{");
				appendState(settingsBuilder);
				settingsBuilder.append("}").append("}");
				pendingEvents.append(settingsBuilder);
				if (msg.arg1 == 1) {
					CoreMediator.getInstance().storeValue(getLabel(),
							pendingEvents.toString());
					pendingEvents.delete(0, pendingEvents.length());
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}
		return false;
	}
}
