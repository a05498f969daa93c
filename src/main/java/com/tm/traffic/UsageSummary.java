/*
 * Traffic sums for one UsagePeriod, split into mobile and wifi, in and out. addTraffic accumulates
 * a TrafficTotals2, receive into In and send into Out; the format methods render each sum or total
 * through CodecUtils.formatDefault, which TrafficRow.writeCsv prints per period.
 */
package com.tm.traffic;

import com.tm.database.CodecUtils;

public final class UsageSummary
{
	protected UsagePeriod	period;
	long					mobileIn;
	long					mobileOut;
	long					wifiIn;
	long					wifiOut;

	public UsageSummary(UsagePeriod p)
	{
		period = p;
	}

	public final String formatMobileTotal()
	{
		return CodecUtils.formatDefault((double) (mobileIn + mobileOut));
	}

	protected final void addTraffic(TrafficTotals2 totals)
	{
		mobileIn += totals.mobileRx;
		mobileOut += totals.mobileTx;
		wifiIn += totals.wifiRx;
		wifiOut += totals.wifiTx;
	}

	/**
	 * Adds the two longs, then widens the sum to double for the caller.
	 */
	public final double getMobileTotal()
	{
		return mobileIn + mobileOut;
	}

	public final String formatWifiTotal()
	{
		return CodecUtils.formatDefault((double) (wifiIn + wifiOut));
	}

	public final double getWifiTotal()
	{
		return wifiIn + wifiOut;
	}

	public final String formatMobileIn()
	{
		return CodecUtils.formatDefault((double) mobileIn);
	}

	public final String formatMobileOut()
	{
		return CodecUtils.formatDefault((double) mobileOut);
	}

	public final double getMobileOut()
	{
		return mobileOut;
	}

	public final String formatWifiIn()
	{
		return CodecUtils.formatDefault((double) wifiIn);
	}

	public final String formatWifiOut()
	{
		return CodecUtils.formatDefault((double) wifiOut);
	}

	public final double getWifiOut()
	{
		return wifiOut;
	}

	public final UsagePeriod getPeriod()
	{
		return period;
	}

}
