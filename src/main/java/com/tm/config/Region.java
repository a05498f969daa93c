package com.tm.config;

/**
 * Regions whose location and cell values RegionConfig can apply; DEFAULT keeps the global ones.
 */
final class Region {
	static final int DEFAULT = 0;
	static final int LONDON = 1;
	static final int MADRID = 2;
	static final int ATHENS = 3;
	static final int PRAGUE = 4;
	static final int TIRANA = 5;
	static final int MILAN = 6;
	static final int BUCHAREST = 7;
	static final int HAMBURG = 8;
	static final int WARSAW = 9;
}
