package com.tm.records;

/**
 * Kinds of stored records.
 */
public enum RecordType {
	OPT_IN_OUT
}
