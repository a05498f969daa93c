/*
 * Holds one access point's weight, its signal level clamped into 40 to 150. The weakest value,
 * 150, is also used when no level is known.
 */
package com.tm.wifi;

final class ApWeight {
	private final int minLevel = 40;
	private final int maxLevel = 150;


	private int weight;
	private String bssid;

	final MobilityEstimator owner;
	
	public ApWeight(MobilityEstimator owner, String bssid) {
		//not default value, but the worst case
		this.owner = owner;
		
		this.bssid = bssid;
		weight = maxLevel;
	}

	public ApWeight(MobilityEstimator owner, String bssid, int weight) {
		this.owner = owner;
		
		this.bssid = bssid;
		if (weight < minLevel) {
			this.weight = minLevel;
		}
		else if (weight > maxLevel) {
			this.weight = maxLevel;
		}
		else {
			this.weight = weight;
		}

	}
	
	public final int getWeight() {
		return weight;
	}
	
	@Override
	public final String toString() {
		// Weakest-case entries and null bssids print as an empty string.
		return (bssid != null && weight != maxLevel) ? bssid + "#" + weight + "#" : "";
	}

}
