package com.zalrerix.monitoring;

/**
 * The engine's voice session counters: calls and durations in and out, and the per-period totals
 * in the home network and while roaming. CoreMediator.resetVoice zeroes them.
 */
public final class AppCounter {

	/** One mutable period total. */
	public static final class Total {
		public long value;
	}

	public int callsIn;
	public int callsOut;
	public long durationIn;
	public long durationOut;
	public int roamingCallsIn;
	public int roamingCallsOut;

	public final Total dayIn = new Total(), dayOut = new Total(), dayTotal = new Total();
	public final Total weekIn = new Total(), weekOut = new Total(), weekTotal = new Total();
	public final Total monthIn = new Total(), monthOut = new Total(), monthTotal = new Total();
	public final Total customIn = new Total(), customOut = new Total(), customTotal = new Total();
	public final Total roamingDayIn = new Total(), roamingDayOut = new Total(), roamingDayTotal = new Total();
	public final Total roamingWeekIn = new Total(), roamingWeekOut = new Total(), roamingWeekTotal = new Total();
	public final Total roamingMonthIn = new Total(), roamingMonthOut = new Total(), roamingMonthTotal = new Total();
	public final Total roamingCustomIn = new Total(), roamingCustomOut = new Total(), roamingCustomTotal = new Total();
}
