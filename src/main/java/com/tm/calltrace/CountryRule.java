/*
 * Holds one country's number rules, a map from number type such as FixedLine or Mobile to its
 * NumberPattern, plus the ISO and numeric calling codes set while PhoneNumberClassifier parses its
 * data.
 */
package com.tm.calltrace;

import java.util.HashMap;

public final class CountryRule {
	private String countryIso;
	private Long countryCode;
	private HashMap patterns;

	public CountryRule() {
		this.patterns = new HashMap(2);
	}

	public final HashMap getPatterns() {
		return patterns;
	}

	public final void setCountryCode(final Long paramLong) {
		countryCode = paramLong;
	}

	public final void setCountryIso(final String paramString) {
		countryIso = paramString;
	}

	/**
	 * The first pattern for a type wins; later ones with the same key are ignored.
	 */
	public final void addPattern(final String paramString,
			final NumberPattern paramNumberPattern) {
		if (!this.patterns.containsKey(paramString)) {
			this.patterns.put(paramString, paramNumberPattern);
		}
	}
}
