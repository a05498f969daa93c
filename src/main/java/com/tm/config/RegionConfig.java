/*
 * Builds one shared set of configuration values. The private constructor first assigns global
 * defaults, then switches on the region field to replace the cell ids and coordinates for some
 * regions. getInstance creates that object on its first call and returns the same object
 * afterwards. The many static one-argument methods each return their argument unchanged and touch
 * no configuration state.
 */
package com.tm.config;

import java.util.ArrayList;

public final class RegionConfig {
	/**
	 * The constructor's switch reads this value, and it is already set when the switch runs
	 * because field initializers execute before the constructor body.
	 */
	int region = Region.DEFAULT;
	private static RegionConfig instance;
	private static int version = 214;
	private static int revision = 1;
	private int primaryCellId, secondaryCellId;
	private int timeoutMs, shortTimeoutMs;
	private int minSignal, maxSignal;
	private long maxDataBytes, maxCacheBytes;
	private int sampleIntervalMs, minSampleIntervalMs;
	private double latitude, longitude;
	private int refreshIntervalSec, reportIntervalSec;
	private int lowThreshold, highThreshold, warnThreshold, criticalThreshold;
	private Double scoreLimit;
	private double[] weightsA, weightsC, weightsB;
	private String serverUrl;
	private boolean enabled;
	private Double scoreThreshold;

	private RegionConfig() {

		// Global Default values.

		serverUrl = "";
		enabled = true;
		primaryCellId = 85325;
		secondaryCellId = 10346;
		timeoutMs = 30000;
		shortTimeoutMs = 7000;
		minSignal = 35;
		maxSignal = 39;
		sampleIntervalMs = 1000;
		minSampleIntervalMs = 500;
		// The L suffixes keep the product in long arithmetic: 6 × 1024 × 1024 × 1024 =
		// 6,442,450,944, which is larger than Integer.MAX_VALUE and would overflow as an int.
		maxDataBytes = 6L * 1024L * 1024L * 1024L;	// Total 6GB data usage.
		// 20 × 1024 × 1024 = 20,971,520 bytes.
		maxCacheBytes = 20L * 1024L * 1024L;		// Total 20MB data Cached.
		// This gives 3,600 seconds, and the next line gives 2,400 seconds.
		refreshIntervalSec = 60 * 60;// Every 60 minutes.
		reportIntervalSec = 40 * 60;	// Every 40 minutes.
		lowThreshold = 25;
		highThreshold = 40;
		warnThreshold = 51;
		criticalThreshold = 23;
		scoreThreshold = 50.0;
		scoreLimit = 50.0;
		// Each weight array holds two values, and each one is a new array, so the three fields
		// never share an array.
		weightsA = new double[] { 0.5, 0.2 };
		weightsB = new double[] { 0.5, 0.2 };
		weightsC = new double[] { 0.5, 0.8 };
		longitude = 13.737960;
		latitude = 51.049271;

		// Region specific location and cell overrides
		switch (region) {
			// London repeats the global cell ids, so only its coordinates change.
			case Region.LONDON:
				primaryCellId = 85325;
				secondaryCellId = 10346;
				longitude = -0.181237;
				latitude = 51.519168;
				break;

			case Region.MADRID:
				primaryCellId = 89349;
				secondaryCellId = 11845;
				longitude = -3.6024214;
				latitude = 40.4509053;
				break;

			case Region.ATHENS:
				primaryCellId = 88934;
				secondaryCellId = 13548;
				longitude = 23.784537;
				latitude = 38.009490;
				break;

			case Region.PRAGUE:
				primaryCellId = 84834;
				secondaryCellId = 10448;
				longitude = 14.487722;
				latitude = 50.077500;
				break;

			case Region.TIRANA:
				primaryCellId = 20542;
				secondaryCellId = 5240;
				longitude = 19.764319;
				latitude = 41.346279;
				break;

			// Milan and Bucharest use the same cell id pair as Athens and differ from it only in
			// coordinates.
			case Region.MILAN:
				primaryCellId = 88934;
				secondaryCellId = 13548;
				longitude = 9.1242136;
				latitude = 45.4472036;
				break;

			case Region.BUCHAREST:
				primaryCellId = 88934;
				secondaryCellId = 13548;
				longitude = 26.087248;
				latitude = 44.465441;
				break;

			// Hamburg and Warsaw set only coordinates and keep the global cell ids.
			case Region.HAMBURG:
				longitude = 9.985247;
				latitude = 53.552439;
				break;

			case Region.WARSAW:
				longitude = 20.990137;
				latitude = 52.183410;
				break;

			default:
				break;
		}
	}

	/**
	 * This method and every static method after it, up to scaleVideoStartFeedback, takes one int,
	 * long, Double, array, String, ArrayList or boolean and returns it as is, without reading or
	 * changing any field.
	 */
	public static int mirrorInt(int input) {
		return input;
	}

	public static long mirrorLong(long input) {
		return input;
	}

	public static int reflectInt(int input) {
		return input;
	}

	public static long reflectLong(long input) {
		return input;
	}

	public static int returnInt(int input) {
		return input;
	}

	public static long returnLong(long input) {
		return input;
	}

	public static int forwardInt(int input) {
		return input;
	}

	public static int tagInt(int input) {
		return input;
	}

	public static int stampInt(int input) {
		return input;
	}

	public static int markInt(int input) {
		return input;
	}

	public static int labelInt(int input) {
		return input;
	}

	public static int noteInt(int input) {
		return input;
	}

	public static int trackInt(int input) {
		return input;
	}

	public static int logInt(int input) {
		return input;
	}

	public static int cacheInt(int input) {
		return input;
	}

	public static int pinInt(int input) {
		return input;
	}

	public static int keepInt(int input) {
		return input;
	}

	public static long keepLong(long input) {
		return input;
	}

	public static Double keepDouble(Double input) {
		return input;
	}

	public static double[] keepDoubleArray(double[] input) {
		return input;
	}

	public static long[][] keepLongMatrix(long[][] input) {
		return input;
	}

	public static int echoInt(int input) {
		return input;
	}

	public static long echoLong(long input) {
		return input;
	}

	public static int passInt(int input) {
		return input;
	}

	public static long passLong(long input) {
		return input;
	}

	public static Double passDouble(Double input) {
		return input;
	}

	public static String passString(String input) {
		return input;
	}

	public static ArrayList passList(ArrayList input) {
		return input;
	}

	public static boolean passBoolean(boolean input) {
		return input;
	}

	public static double[] passDoubleArray(double[] input) {
		return input;
	}

	public static long[][] passLongMatrix(long[][] input) {
		return input;
	}

	public static int scalePing(int input) {
		return input;
	}

	public static int scaleDownloadRate(int input) {
		return input;
	}

	public static int scaleUploadRate(int input) {
		return input;
	}

	public static int scaleDownloadFeedback(int input) {
		return input;
	}

	public static int scaleUploadFeedback(int input) {
		return input;
	}

	public static int scalePingFeedback(int input) {
		return input;
	}

	public static int scaleVideoLoadFeedback(int input) {
		return input;
	}

	public static int scaleVideoStartFeedback(int input) {
		return input;
	}

	/**
	 * Only the first call runs the constructor. Later calls return that same object, so the
	 * defaults and the region overrides are computed once.
	 */
	public static RegionConfig getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new RegionConfig();
		}
		return instance;
	}
}
