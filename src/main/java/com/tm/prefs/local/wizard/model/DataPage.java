/*
 * Holds one usage limit being edited in the wizard, plus a two-element range that starts as zeros.
 * DataPageList replaces the range for the voice entry.
 */
package com.tm.prefs.local.wizard.model;

public final class DataPage {

	final DataPageList owner;
	private long limit;
	private int[] range;

	public DataPage(DataPageList owner) {
		this.owner = owner;
		this.range = new int[2];
	}

	public final long getLimit() {
		return this.limit;
	}

	public final void setLimit(long limit) {
		this.limit = limit;
	}

	public final void setRange(int[] range) {
		this.range = range;
	}

	public final int[] getRange() {
		return this.range;
	}
}
