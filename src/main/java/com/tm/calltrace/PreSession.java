/*
 * Call record for the pre-call phase with one extra string, preInfo, which
 * NetworkStateTracker.getMsisdn returns when no call log entry is set; appendDetails writes only
 * the start log.
 */
package com.tm.calltrace;

public final class PreSession extends CallRecord {
	private String preInfo;

	/**
	 * paramString1 is kept as preInfo, while paramObject is the string passed on to CallRecord.
	 */
	public PreSession(final long paramLong1, final long paramLong2,
			final SignalSnapshot paramCellInfo, final String paramString1,
			final int paramInt3, final String paramObject,
			final StringBuilder paramStringBuilder, final int paramInt4) {
		super(paramLong1, paramLong2, paramCellInfo, paramInt3, paramObject,
				paramStringBuilder, paramInt4);
		this.preInfo = paramString1;
	}

	public final void appendDetails(final StringBuilder paramStringBuilder) {
		super.appendLog(paramStringBuilder, "start");
	}

	public final String getPreInfo() {
		return preInfo;
	}
}
