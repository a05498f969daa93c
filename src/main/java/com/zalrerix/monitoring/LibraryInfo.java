package com.zalrerix.monitoring;

/**
 * Marks the core as used as a library inside the app; reports then carry the library version.
 */
public final class LibraryInfo {

	private static final LibraryInfo instance = new LibraryInfo();

	public static LibraryInfo getInstance() {
		return instance;
	}
}
