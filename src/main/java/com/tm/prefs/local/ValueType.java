package com.tm.prefs.local;

/**
 * Type codes of a stored preference value; NONE marks an unknown type.
 */
final class ValueType {
	static final int NONE = 0;
	static final int STRING = 1;
	static final int INTEGER = 2;
	static final int LONG = 3;
	static final int FLOAT = 4;
	static final int BOOLEAN = 5;
}
