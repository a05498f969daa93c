package com.tm.traffic;

import android.graphics.drawable.Drawable;

import com.tm.database.CodecUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * One row of the per-app traffic table, with optional UsageSummary children for CSV export.
 */
public final class TrafficRow
{
	private final int		id;
	private final boolean	shared;
	private final AppEntry	info;
	private final List		children;
	private long			rxMobile		= 0;
	private long			txMobile		= 0;
	private long			rxWifi			= 0;
	private long			txWifi			= 0;
	boolean					selected		= false;

	public TrafficRow(int id, boolean shared, AppEntry info)
	{
		this(id, shared, info, null);
	}

	public TrafficRow(int id, boolean shared, AppEntry info, List children)
	{
		this.id = id;
		this.shared = shared;
		this.info = info;
		this.children = children;
	}

	public final int getId()
	{
		return id;
	}

	/**
	 * compare traffic summaries
	 * 
	 * @param that
	 *            another traffic summary
	 * @param type
	 *            the field to compare by
	 * @return result of the compare
	 */
	protected final int compareByField(TrafficRow that, int type)
	{
		// Byte totals sort in descending order, with the larger total first.
		long this_order = 0;
		long that_order = 0;

		if (SummaryComparator.SORT_BY_MOBILE == type)
		{
			this_order = rxMobile + txMobile;
			that_order = that.rxMobile + that.txMobile;
		}
		else if (SummaryComparator.SORT_BY_WIFI == type)
		{
			this_order = rxWifi + txWifi;
			that_order = that.rxWifi + that.txWifi;
		}
		else if (SummaryComparator.SORT_BY_TOTAL == type)
		{
			this_order = rxWifi + rxMobile + txWifi + txMobile;
			that_order = that.rxWifi + that.rxMobile + that.txWifi + that.txMobile;
		}
		else if (SummaryComparator.SORT_BY_NAME == type)
		{
			// Names sort ascending, ignoring case. An unknown type falls through to 0, meaning
			// equal.
			int v = getName().compareToIgnoreCase(that.getName());
			return v;
		}
		return this_order > that_order ? -1 : this_order == that_order ? 0 : 1;
	}

	/**
	 * add a traffic record's bytes to this row
	 * 
	 * @param rec
	 *            a traffic record
	 */
	public final void addRecord(TrafficRecord rec)
	{
		// A record with the mobile flag counts as mobile even when wifi is also set. Only
		// non-mobile records go to the wifi counters.
		if (rec.mobile)
		{
			rxMobile += rec.getRxBytes();
			txMobile += rec.getTxBytes();
		}
		else
		{
			rxWifi += rec.getRxBytes();
			txWifi += rec.getTxBytes();
		}
	}

	/**
	 * Copies only the counters. id, shared, info and children stay as they were.
	 */
	public final void copyFrom(TrafficRow that)
	{
		rxMobile = that.rxMobile;
		txMobile = that.txMobile;
		rxWifi = that.rxWifi;
		txWifi = that.txWifi;
	}

	public final void addTraffic(TrafficTotals2 totals)
	{
		rxMobile += totals.mobileRx;
		txMobile += totals.mobileTx;
		rxWifi += totals.wifiRx;
		txWifi += totals.wifiTx;
	}

	/**
	 * Writes only rows that have children, and info must be non-null then. Each child line has the
	 * form ";;PERIOD;wifiTotal;wifiIn;wifiOut;mobileTotal;mobileIn;mobileOut;".
	 */
	public final void writeCsv(PrintWriter out)
	{
		if (children != null)
		{
			// save app entry stuff
			String name = info.getName();
			if (name != null)
				out.print(name + ";");
			else
				out.print(";");

			String detail = info.getDetail();
			if (detail != null)
				out.print(detail + ";");
			else
				out.print(";");

			// print child rows
			UsageSummary summary;
			for (Iterator localIterator = children.iterator(); localIterator.hasNext();)
			{
				// Children must be UsageSummary instances, or this cast throws.
				summary = (UsageSummary) localIterator.next();
				out.print("\n" + ";;" + summary.getPeriod() + ";" + summary.formatWifiTotal() + ";" + summary.formatWifiIn() + ";" + summary.formatWifiOut() + ";"
						+ summary.formatMobileTotal() + ";" + summary.formatMobileIn() + ";" + summary.formatMobileOut() + ";");
			}
			out.print("\n");
		}
	}

	public final List getChildren()
	{
		return children;
	}

	/**
	 * add one traffic summary's values to this row
	 * 
	 * @param that
	 *            one traffic summary
	 */
	public final void addRow(TrafficRow that)
	{
		rxMobile += that.rxMobile;
		txMobile += that.txMobile;
		rxWifi += that.rxWifi;
		txWifi += that.txWifi;
	}

	/**
	 * Get the app name
	 * 
	 * @return app name
	 */
	public final String getName()
	{
		// Returns null when no AppEntry was given.
		return info != null ? info.getName() : null;
	}

	/**
	 * subtract one traffic row's values from this row
	 * 
	 * @param that
	 *            one traffic row
	 */
	public final void subtractRow(TrafficRow that)
	{
		// Can drive counters negative; clampNegatives() resets those to 0.
		rxMobile -= that.rxMobile;
		txMobile -= that.txMobile;
		rxWifi -= that.rxWifi;
		txWifi -= that.txWifi;
	}

	/**
	 * get app detail
	 */
	public final String getDetail()
	{
		return info != null ? info.getDetail() : null;
	}

	/**
	 * get app icon
	 */
	public final Drawable getIcon()
	{
		return info != null ? info.getIcon() : null;
	}

	/**
	 * make sure there are no negative traffic values
	 */
	public final void clampNegatives()
	{
		if (rxMobile < 0)
			rxMobile = 0;
		if (txMobile < 0)
			txMobile = 0;
		if (rxWifi < 0)
			rxWifi = 0;
		if (txWifi < 0)
			txWifi = 0;
	}

	/**
	 * get rx mobile
	 * 
	 * @return value
	 */
	public final long getRxMobile()
	{
		return rxMobile;
	}

	/**
	 * get tx mobile
	 * 
	 * @return value
	 */
	public final long getTxMobile()
	{
		return txMobile;
	}

	/**
	 * get rx wifi
	 */
	public final long getRxWifi()
	{
		return rxWifi;
	}

	/**
	 * get tx wifi
	 */
	public final long getTxWifi()
	{
		return txWifi;
	}

	/**
	 * get rx mobile
	 * 
	 * @return formatted string value
	 */
	public final String formatRxMobile()
	{
		return CodecUtils.formatDefault((double) rxMobile);
	}

	/**
	 * get tx mobile
	 * 
	 * @return formatted string value
	 */
	public final String formatTxMobile()
	{
		return CodecUtils.formatDefault((double) txMobile);
	}

	/**
	 * get rx wifi
	 * 
	 * @return formatted string value
	 */
	public final String formatRxWifi()
	{
		return CodecUtils.formatDefault((double) rxWifi);
	}

	/**
	 * get tx wifi
	 * 
	 * @return formatted string value
	 */
	public final String formatTxWifi()
	{
		return CodecUtils.formatDefault((double) txWifi);
	}

	/**
	 * get wifi total
	 * 
	 * @return formatted string value
	 */
	public final String formatWifiTotal()
	{
		return CodecUtils.formatDefault((double) (rxWifi + txWifi));
	}

	/**
	 * get wifi total
	 * 
	 * @return long
	 */
	public final long getWifiTotal()
	{
		return rxWifi + txWifi;
	}

	/**
	 * get mobile total
	 * 
	 * @return long
	 */
	public final long getMobileTotal()
	{
		return rxMobile + txMobile;
	}

	/**
	 * get mobile total
	 * 
	 * @return formatted string value
	 */
	public final String formatMobileTotal()
	{
		return CodecUtils.formatDefault((double) (rxMobile + txMobile));
	}

}
