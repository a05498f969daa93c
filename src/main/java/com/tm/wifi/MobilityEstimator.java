/*
 * Estimates device movement by comparing two consecutive wifi scans. Each non-null update turns
 * the scan into a map from BSSID to ApWeight and keeps a copy of the previous map. computeDistance
 * compares the two maps with a divergence sum scaled to a whole number. getProbabilityPercent maps
 * that number to 0–100, and describe encodes it in hex together with the AP count. Until two
 * non-null scans have been seen the distance is 0.
 */
package com.tm.wifi;

import android.net.wifi.ScanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MobilityEstimator {
	private final double logOfTwo = Math.log(2);
	
	private final int minRssi = 40;
	private final int maxRssi = 150;
	
	private HashMap previousAps = null;
	private HashMap currentAps = null;

	private long apCount = 0;
	
	public MobilityEstimator(List results) {
		currentAps = null;
		updateAps(results);
	}
	
	private void updateAps(List results) {
		if (results != null) {
			previousAps = deepCopyAps(currentAps);
			currentAps = null;
			currentAps = new HashMap();
			for (ScanResult result: ((List<ScanResult>) results)) {
				// A level of -67 gives weight 67; levels weaker than -150 become 150 and stronger
				// than -40 become 40. A repeated BSSID keeps its last entry.
				currentAps.put(result.BSSID, new ApWeight(this, result.BSSID, Math.abs(result.level)));
			}
			
			apCount = currentAps.size();
		}
	}
	
	private HashMap deepCopyAps(HashMap aps) {
		if (aps == null) return null;
		
		HashMap copy = new HashMap();
		Set keys = aps.keySet();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			String bssid = (String) (i.next());
			copy.put(bssid, new ApWeight(this, bssid, ((ApWeight) aps.get(bssid)).getWeight()));
		}
		
		return copy;
	}
	
	private long computeDistance() {
		if (currentAps == null) {
			return 0;
		}
		
		if (previousAps == null) {
			return 0;
		}

		Set keys0 = previousAps.keySet();
		Set keys1 = currentAps.keySet();
		
		Set hybridSet = new HashSet();
		for (Iterator i0 = keys0.iterator(); i0.hasNext();) {
			Object key = i0.next();
			hybridSet.add(key);
		}
		
		for (Iterator i1 = keys1.iterator(); i1.hasNext();) {
			Object key = i1.next();
			if (!hybridSet.contains(key)) {
				hybridSet.add(key);
			}
		}
		
		HashMap vector0 = new HashMap(hybridSet.size());
		HashMap vector1 = new HashMap(hybridSet.size());
		
		// An AP seen in only one scan gets the weakest weight, 150, in the other, so both vectors
		// cover the same union of keys.
		for (Iterator ih = hybridSet.iterator(); ih.hasNext();) {
			Object key = ih.next();
			if (currentAps.keySet().contains(key)) {
				vector0.put(key, new ApWeight(this, (String) key, ((ApWeight) currentAps.get(key)).getWeight()));
			}
			else {
				vector0.put(key, new ApWeight(this, (String) key));
			}

			if (previousAps.keySet().contains(key)) {
				vector1.put(key, new ApWeight(this, (String) key, ((ApWeight) previousAps.get(key)).getWeight()));
			}
			else {
				vector1.put(key, new ApWeight(this, (String) key));
			} 
		}
		if (vector0.size() != vector1.size()) {
			return 0;
		}
		else {
			// compute Jensen-Shannon divergence
			double divergence = 0.0;
			Set keys = vector0.keySet();
			double pi;
			double qi;
			double mi;
			for (Iterator i = keys.iterator(); i.hasNext(); ) {
				Object key = i.next();
				// Weights map to 40/weight, from about 0.27 for 150 up to 1 for 40. Example: one
				// AP at 40 now and absent before gives pi 1, qi 0.267, mi 0.633 and a term of
				// about 0.326; as the only AP this yields a distance of 652.
				pi = (double) minRssi / (double) ((ApWeight) vector0.get(key)).getWeight();
				qi = (double) minRssi / (double) ((ApWeight) vector1.get(key)).getWeight();
				mi = (pi + qi) / 2.0;
				
				divergence = qi * (Math.log(qi / mi) / logOfTwo) + pi * (Math.log(pi / mi) / logOfTwo) + divergence;
			}
			
			divergence = divergence / (double) (vector0.size());
			
			return Math.round(divergence * 2000);
		}
	}
	
	public final long getProbabilityPercent() {
		double probability;
		
		// A distance of 20 or less maps to 0 and 80 or more to 100; a distance of 40 gives
		// (0.02-0.01)/0.03 = 0.33, so 33 percent.
		probability = ((double) computeDistance() / 2000.0 - 0.01) / 0.03;
		
		if (probability < 0.0) {
			probability = 0.0;
		}
		else if (probability > 1.0) {
			probability = 1.0;
		}
		
		return Math.round(probability * 100.0);
	}
	
	public final void update(List results) {
		updateAps(results);
	}
	
	public final String describe() {
		// Example: 12 APs and distance 300 give "|c|ff"; the distance is recomputed on every call.
		String countApsText = Long.toHexString(apCount);
		// limit to two hex digits (8 bit)
		long distance = computeDistance();
		String distText = Long.toHexString((distance <= 255) ? distance : 255);
		return "|" + countApsText + "|" + distText;
	}
}
