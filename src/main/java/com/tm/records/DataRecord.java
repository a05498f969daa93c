package com.tm.records;

/**
 * One stored record with its text and flags.
 */
public final class DataRecord {
	public RecordType type;
	public String message;
	public boolean y1Enabled;
	public boolean y2Enabled;
	public boolean y3Enabled;
	public RecordState state;
}
