/*
 * Holds a pair of int bounds, low and high, as package-visible mutable fields.
 */
package com.tm.background;

public final class IntRange {
	int low;
	int high;
}
