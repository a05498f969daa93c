package com.tm.records;

/**
 * State of a stored record.
 */
public enum RecordState {
	NEW
}
