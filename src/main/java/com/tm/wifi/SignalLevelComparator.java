/*
 * Orders scan results strongest level first so a priority queue polls them in that order; nulls
 * sort first.
 */
package com.tm.wifi;

import android.net.wifi.ScanResult;

import java.util.Comparator;

public final class SignalLevelComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		ScanResult s1 = (ScanResult) o1;
		ScanResult s2 = (ScanResult) o2;
		return s1 != null ? (s2 == null ? 1 : (s1.level > s2.level ? -1 : (s1.level < s2.level ? 1 : 0))) : -1;
	}

}
