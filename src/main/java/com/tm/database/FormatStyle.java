package com.tm.database;

public final class FormatStyle {
	protected FormatStyle() {
	}
	public final static int PLAIN = 1;
	public final static int PRECISE = 2;

	private final static int[] VALUES = { PLAIN, PRECISE };
}
