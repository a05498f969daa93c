package com.tm.database;

public enum ByteUnit {
	B, KB, MB, GB;

	public static ByteUnit[] copyValues() {
		return (ByteUnit[]) values().clone();
	}
}
