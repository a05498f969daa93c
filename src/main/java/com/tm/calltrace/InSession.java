/*
 * Call record for the in-call phase that also carries a SignalHistory; appendDetails writes that
 * history's report as SIt{...} between the start and end logs written by CallRecord.appendLog.
 */
package com.tm.calltrace;

public final class InSession extends CallRecord {
	private SignalHistory inTracker = new SignalHistory();

	public InSession(final long paramLong1, final long paramLong2,
			final SignalSnapshot paramCellInfo, final int paramInt3,
			final String paramString, final StringBuilder paramStringBuilder,
			final int paramInt4) {
		super(paramLong1, paramLong2, paramCellInfo, paramInt3, paramString,
				paramStringBuilder, paramInt4);
	}

	public final void appendDetails(final StringBuilder paramStringBuilder) {
		super.appendLog(paramStringBuilder, "start");
		paramStringBuilder.append("SIt{" + inTracker.buildReport() + "}");
		super.appendLog(paramStringBuilder, "end");
	}

	public final SignalHistory getInTracker() {
		return this.inTracker;
	}
}
