/*
 * Call record for the post-call phase with a RilLogBuffer; appendDetails writes the buffer's
 * serialized text as STt{...} between the record's start and end logs.
 */
package com.tm.calltrace;

public final class PostSession extends CallRecord {
	private RilLogBuffer postTracker = new RilLogBuffer();

	public PostSession(long paramLong1, long paramLong2,
			SignalSnapshot paramCellInfo, int paramInt3, String paramString,
			StringBuilder paramStringBuilder, int paramInt4) {
		super(paramLong1, paramLong2, paramCellInfo, paramInt3, paramString,
				paramStringBuilder, paramInt4);
	}

	public final void appendDetails(StringBuilder paramStringBuilder) {
		super.appendLog(paramStringBuilder, "start");
		paramStringBuilder.append("STt{" + postTracker.serialize() + "}");
		super.appendLog(paramStringBuilder, "end");
	}

	public final RilLogBuffer getPostTracker() {
		return this.postTracker;
	}
}
