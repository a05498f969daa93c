package com.tm.traffic;

/**
 * Mutable pair of ints; both fields start at zero.
 */
public final class IntPair
{
	public int first;
	public int second;

	public IntPair()
	{
	}
}
