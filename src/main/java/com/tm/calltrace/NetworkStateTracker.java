/*
 * Tracks one call trace: the pre-, in- and post-call sessions, the matching call log entry and QoS
 * data, and the network and SIM identity read at creation, then serializes them. Construction pins
 * a wall-clock time to an elapsedRealtime value so later session stamps are converted with
 * toAbsoluteTime. Sessions are expected in the order pre, in, post: each setter stamps the new
 * session's start and closes the previous one with the new one's start values. dumpSession writes
 * the T{...} block for phase 2 or 3, and dumpState writes the TCRL{...} summary, which needs the
 * post session set.
 */
package com.tm.calltrace;

import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefStore;

public final class NetworkStateTracker {
	private String deviceId = null;
	/**
	 * startTime and referenceTime are taken together; their pairing is the basis of
	 * toAbsoluteTime.
	 */
	private long startTime;
	private long referenceTime;
	private PreSession preSession = null;
	private InSession inSession = null;
	private PostSession postSession = null;
	/**
	 * Produces the CT value in dumpState from the offsets chosen there.
	 */
	private OffsetCounter callCounter;
	private CallLogEntry callRecord = null;
	private QosEventReport dataStats = null;
	/**
	 * -1 unless checkMsisdnChange found the same number as the earlier trace.
	 */
	private int elapsedSeconds = -1;
	/**
	 * 0 unknown, 1 same number, 2 different number, as set by checkMsisdnChange.
	 */
	private int msisdnMatch = 0;
	private Boolean roaming;
	private String networkOperator;
	private String networkCountry;
	private String simOperator;
	private String simCountry;
	/**
	 * Selects what dumpSession writes: 2 the pre- and in-call data, 3 the post-call data.
	 */
	private int phase = -1;
	private String debugDump = null;

	public NetworkStateTracker() {
		this.startTime = System.currentTimeMillis();
		this.referenceTime = SystemClock.elapsedRealtime();
		this.callCounter = new OffsetCounter();
		TelephonyManager localTelephonyManager = CoreMediator
				.getTelephonyManager();
		if (localTelephonyManager != null) {
			roaming = CoreMediator.isRoaming();
			networkOperator = localTelephonyManager.getNetworkOperator();
			networkCountry = localTelephonyManager.getNetworkCountryIso();
			simOperator = localTelephonyManager.getSimOperator();
			simCountry = localTelephonyManager.getSimCountryIso();
		}
		if (deviceId == null) {
			this.deviceId = PrefStore.getDeviceId();
		}
	}

	/**
	 * Closes paramSession by copying the following record's start time, realtime, traffic bytes,
	 * detail, wifi state and signal strength as its end values, so consecutive phases share one
	 * boundary; a null paramSession is skipped, while paramCallRecord must be non-null.
	 */
	private static void copySessionData(final CallRecord paramSession,
			final CallRecord paramCallRecord) {
		if (null != paramSession) {
			paramSession.setEndTime(paramCallRecord.getStartTime());
			paramSession.setEndRealtime(paramCallRecord.getStartRealtime());
			paramSession.setEndTrafficBytes(paramCallRecord
					.getStartTrafficBytes());
			paramSession.setEndDetail(paramCallRecord.getStartDetail());
			paramSession.setEndWifiState(paramCallRecord.getStartWifiState());
			paramSession.setEndSignalStrength(paramCallRecord
					.getStartSignalStrength());
		}
	}

	/**
	 * Example: startTime 1,000,000 and referenceTime 5,000 turn an elapsed value of 8,000 into
	 * 1,003,000; only elapsed time is read after construction, so later wall-clock changes do not
	 * shift the stamps.
	 */
	public final long toAbsoluteTime(final long paramLong) {
		return this.startTime + (paramLong - this.referenceTime);
	}

	public final PreSession getPreSession() {
		return this.preSession;
	}

	public final void setPhase(final int paramInt) {
		this.phase = paramInt;
	}

	public final void setCallRecord(final CallLogEntry paramCallRecord) {
		this.callRecord = paramCallRecord;
	}

	/**
	 * The pre-session, if any, ends where the in-session starts.
	 */
	public final void setInSession(final InSession paramSession) {
		this.inSession = paramSession;
		this.inSession.setStartTime(toAbsoluteTime(SystemClock
				.elapsedRealtime()));
		if (null != preSession) {
			copySessionData(this.preSession, this.inSession);
		}
	}

	/**
	 * Closes the in-session, or the pre-session when the trace had no in-call phase.
	 */
	public final void setPostSession(final PostSession paramSession) {
		this.postSession = paramSession;
		final long l = toAbsoluteTime(SystemClock.elapsedRealtime());
		this.postSession.setStartTime(l);
		if (null == this.inSession) {
			copySessionData(this.preSession, this.postSession);
		} else {
			copySessionData(this.inSession, this.postSession);
		}
	}

	public final void setPreSession(final PreSession paramSession) {
		this.preSession = paramSession;
		this.preSession.setStartTime(toAbsoluteTime(SystemClock
				.elapsedRealtime()));
	}

	public final void setDataStats(final QosEventReport paramQosEventReport) {
		this.dataStats = paramQosEventReport;
	}

	public final void setDebugDump(final String paramString) {
		this.debugDump = paramString;
	}

	/**
	 * Compares getMsisdn with a number from an earlier trace. A null number, a time of -1 or the
	 * one hard-coded excluded value leave the result unknown (0) with elapsedSeconds -1.
	 */
	public final void checkMsisdnChange(final String msisdnString,
			final long startTimeAState) {
		int i = 0;
		if (msisdnString != null && startTimeAState != -1L
				&& !msisdnString.equals("19475306dcfaf8")) {
			final String msisdnStr = getMsisdn();
			new StringBuilder("isTheSameMSISDN() currentMSISDN: ")
					.append(msisdnStr).append(" prevMSISDN: ")
					.append(msisdnString);
			if (null != msisdnStr && null != msisdnString) {
				final int currentLength = msisdnStr.length();
				final int j = msisdnString.length();
				// numbers of different length are compared by their trailing digits
				final int minLength = currentLength < j ? currentLength : j;
				// Equal lengths need exact equality; otherwise, when the shorter has at least 3
				// characters, the last (min - 2) characters are compared, e.g. "12345678" against
				// "5678" compares "78" with "78" and gives 1; a shorter length under 3 gives 0,
				// and a mismatch 2.
				i = j != currentLength ? minLength >= 3 ? msisdnStr.substring(
						currentLength - (minLength - 2)).equals(msisdnString.substring((j - (minLength - 2)))) ? 1
						: 2
						: 0
						: msisdnStr.equals(msisdnString) ? 1 : 2;
			}
			msisdnMatch = i;
			if (msisdnMatch == 1) {
				// Whole seconds from the earlier trace's time to this tracker's start, e.g. 61500
				// ms rounds to 62.
				elapsedSeconds = Math
						.round(((float) (startTime - startTimeAState) / 1000.0F));
			} else {
				elapsedSeconds = -1;
			}
		} else {
			elapsedSeconds = -1;
			msisdnMatch = 0;
		}
	}

	/**
	 * Writes TCRL{...}. It reads postSession.getStartTime, so setPostSession must have been called
	 * first, and it also persists the current number and that start time through PrefStore.
	 */
	public final void dumpState(final StringBuilder paramStringBuilder) {
		paramStringBuilder.append("TCRL{");
		paramStringBuilder.append("Tabs{"
				+ CodecUtils.formatTimestamp(this.startTime) + "}");
		paramStringBuilder.append("Tref{"
				+ CodecUtils.formatTimestamp(this.referenceTime) + "}");
		if (callRecord != null) {
			callRecord.appendTo(paramStringBuilder);
		}
		if (dataStats != null) {
			dataStats.appendTo(paramStringBuilder);
		}
		if (msisdnMatch == 1) {
			paramStringBuilder.append("TR{" + elapsedSeconds + "}");
		}
		PrefStore.setLastNrHashTimestamp(Long.valueOf(this.postSession
				.getStartTime()));
		PrefStore.setLastNrHash(getMsisdn());
		new StringBuilder("Last MSISDN stored in LocalPreferences: ")
				.append(getMsisdn() == null ? "NULL" : getMsisdn());
		final StringBuilder ctLocalStBuilder = new StringBuilder("CT{");
		// The CT offset is 2 without a pre-session and 1 with one.
		if (this.preSession == null) {
			this.callCounter.setOffset(2);
		} else {
			this.callCounter.setOffset(1);
		}
		// The base offset is reset when there was no in-session, or when the available sources all
		// report nothing: dataStats.earliestCt() of -1 and a call record duration of 0, each
		// checked only if present; with neither present nothing is reset.
		if (this.inSession == null) {
			this.callCounter.resetBaseOffset();
		} else {
			if ((dataStats != null) && (callRecord != null)
					&& (this.dataStats.earliestCt().longValue() == -1L)
					&& (callRecord.getDuration() == 0)) {
				callCounter.resetBaseOffset();
			} else if ((dataStats != null) && (callRecord == null)
					&& (this.dataStats.earliestCt().longValue() == -1L)) {
				callCounter.resetBaseOffset();
			} else if ((dataStats == null) && (callRecord != null)
					&& (callRecord.getDuration() == 0)) {
				callCounter.resetBaseOffset();
			}
		}
		paramStringBuilder.append(ctLocalStBuilder
				.append(this.callCounter.getTotal().intValue()).append("}")
				.toString());
		if (this.debugDump != null) {
			paramStringBuilder.append("sDebugRLdump{" + this.debugDump + "}");
		}
		paramStringBuilder.append("}");
	}

	/**
	 * Writes T{...}: the two times, then Roa{...}, which is always written and may be empty. Phase
	 * 2 adds the pre and in details, device id, paramInt as ra, the in-session start (formatted -1
	 * without one) and duration (0 without one); phase 3 adds only the post-session, and any other
	 * phase stops after Roa.
	 */
	public final void dumpSession(final StringBuilder paramStringBuilder,
			final int paramInt) {
		paramStringBuilder.append("T{");
		paramStringBuilder.append("Tabs{"
				+ CodecUtils.formatTimestamp(this.startTime) + "}");
		paramStringBuilder.append("Tref{"
				+ CodecUtils.formatTimestamp(this.referenceTime) + "}");
		final StringBuilder localStringBuilder = new StringBuilder("Roa{");
		final StringBuilder sb2Builder = new StringBuilder();
		if (roaming != null) {
			sb2Builder.append(new StringBuilder("RoS{")
					.append(roaming.booleanValue() ? "1" : "0").append("}")
					.toString());
		}
		if (networkOperator != null) {
			sb2Builder.append("NwO{" + this.networkOperator + "}");
		}
		if (networkCountry != null) {
			sb2Builder.append("NwCC{" + this.networkCountry + "}");
		}
		if (simOperator != null) {
			sb2Builder.append("SimO{" + this.simOperator + "}");
		}
		if (simCountry != null) {
			sb2Builder.append("SimCC{" + this.simCountry + "}");
		}
		paramStringBuilder
				.append(localStringBuilder.append(sb2Builder.toString())
						.append("}").toString());
		if (phase == 2) {
			if (this.preSession != null) {
				paramStringBuilder.append("Pre{");
				preSession.appendDetails(paramStringBuilder);
				paramStringBuilder.append("}");
			}
			if (this.inSession != null) {
				paramStringBuilder.append("In{");
				inSession.appendDetails(paramStringBuilder);
				paramStringBuilder.append("}");
			}
			if (deviceId != null) {
				paramStringBuilder.append("vfu{" + deviceId + "}");
			}
			paramStringBuilder.append("ra{" + paramInt + "}");
			paramStringBuilder.append(new StringBuilder("tsOFF{")
					.append(CodecUtils
							.formatTimestamp(this.inSession == null ? -1L
									: this.inSession.getStartTime()))
					.append("}").toString());
			paramStringBuilder.append(new StringBuilder("du{")
					.append(this.inSession == null ? 0 : this.inSession
							.getDurationSeconds()).append("}").toString());
		}
		if (phase == 3 && this.postSession != null) {
			paramStringBuilder.append("Post{");
			postSession.appendDetails(paramStringBuilder);
			paramStringBuilder.append("}");
		}
		paramStringBuilder.append("}");
	}

	public final InSession getInSession() {
		return inSession;
	}

	public final PostSession getPostSession() {
		return postSession;
	}

	public final int getElapsedSeconds() {
		return elapsedSeconds;
	}

	public final CallLogEntry getCallRecord() {
		return callRecord;
	}

	/**
	 * Prefers the call log entry's hash number, then the pre-session's info, else null.
	 */
	public final String getMsisdn() {
		if (callRecord != null) {
			return callRecord.getHashNumber();
		}
		if (preSession != null) {
			return preSession.getPreInfo();
		}
		return null;
	}

	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the latest known boundary: the post start, else the in end, else the pre end, else
	 * -1.
	 */
	public final long getSessionTime() {
		if (postSession != null) {
			return postSession.getStartTime();
		}
		if (inSession != null) {
			return inSession.getEndTime();
		}
		if (preSession != null) {
			return preSession.getEndTime();
		}
		return -1L;
	}

	public final QosEventReport getDataStats() {
		return dataStats;
	}

	public final int getPhase() {
		return this.phase;
	}

	/**
	 * Returns the call record's getDuration value, or 0 without a record.
	 */
	public final int getCallCount() {
		if (callRecord != null) {
			return callRecord.getDuration();
		}
		return 0;
	}
}
