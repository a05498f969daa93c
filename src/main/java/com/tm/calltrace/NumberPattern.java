/*
 * Pairs a number-type regular expression with a prefix; only the expression is read back.
 */
package com.tm.calltrace;

public final class NumberPattern {
	private String prefix;
	private String pattern;

	public NumberPattern(final String sPattern, final String sPrefix) {
		this.pattern = sPattern;
		this.prefix = sPrefix;
	}

	public final String getPattern() {
		return this.pattern;
	}
}
