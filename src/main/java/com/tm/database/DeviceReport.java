package com.tm.database;

import android.location.Location;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zalrerix.monitoring.CoreMediator;

import java.util.Date;

/**
 * Builds the device, cell, signal and location fragments of a report in the tag{...} text format.
 */
public final class DeviceReport
{
	/**
	 * Date header of a stored message: dt{hex time#hex zone offset}.
	 */
	public static String dateHeader(final Date date)
	{
		return "dt{" + CodecUtils.formatDate(date) + "}";
	}

	/**
	 * Report header h{...}: the date, the device and, with withNetwork, the operator, the network
	 * type, the serving cell key and the connection state.
	 */
	public static String buildReport(final boolean withNetwork, final Date date)
	{
		final StringBuilder sb = new StringBuilder("h{");
		sb.append(dateHeader(date));
		sb.append("dev{").append(Build.MANUFACTURER).append("#").append(Build.MODEL).append("#")
				.append(Build.VERSION.SDK_INT).append("}");

		if (withNetwork)
		{
			final TelephonyManager tm = CoreMediator.getTelephonyManager();
			if (tm != null)
			{
				sb.append("op{").append(tm.getNetworkOperator()).append("#")
						.append(tm.getSimOperator()).append("}");
				sb.append("nt{").append(NetworkUtils.getTelephonyNetworkType()).append("}");
				sb.append("ck{");
				appendCellIds(sb, "");
				sb.append("}");
			}
			sb.append("con{").append(NetworkUtils.isWifiConnected() ? "1" : "0").append("#")
					.append(NetworkUtils.isMobileNetworkConnected() ? "1" : "0").append("}");
		}

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Serving cell as "lac#cid" (GSM) or the CDMA fields, inside cell{...} when tagged. Null for
	 * no location.
	 */
	public static String describeCellLocation(final CellLocation location, final boolean tagged)
	{
		if (location == null)
		{
			return null;
		}

		final CellInfo cell = new CellInfo();
		cell.update(location);
		return tagged ? "cell{" + cell.toString() + "}" : cell.toString();
	}

	/**
	 * Appends the prefix and the key of the serving cell: operator;lac;cid; (or the CDMA ids), "r"
	 * when roaming, then the network type. Nothing without a TelephonyManager.
	 */
	public static void appendCellIds(final StringBuilder sb, final String prefix)
	{
		if (CoreMediator.getTelephonyManager() != null)
		{
			sb.append(prefix).append(CellSnapshot.currentCellKey());
		}
	}

	/**
	 * Appends prefix{dt{time}nt{network type}dBm{value}signal text} for a signal reading taken at
	 * timestamp.
	 */
	public static void appendSignalWithTime(final StringBuilder sb, final String prefix,
			final SignalStrength signal, final long timestamp, final int networkType)
	{
		sb.append(prefix).append("{");
		sb.append("dt{").append(CodecUtils.formatTimestamp(timestamp)).append("}");
		sb.append("nt{").append(networkType).append("}");
		sb.append("dBm{").append(NetworkUtils.getSignalStrengthDbm(signal, networkType)).append("}");

		final CharSequence text = NetworkUtils.getSignalStrengthText(signal, networkType);
		if (text != null)
		{
			sb.append(text);
		}
		sb.append("}");
	}

	/**
	 * Appends the environment of an event: eventTag{dt{now} ck{cell key}, the signal taken at
	 * lastCellTime and loc{lat#lon#accuracy#provider type#time} when a location is given}.
	 */
	public static void append(final StringBuilder sb, final String eventTag,
			final SignalStrength signal, final long lastCellTime, final int networkType,
			final Location location)
	{
		sb.append(eventTag).append("{");
		sb.append("dt{").append(CodecUtils.formatTimestamp(System.currentTimeMillis())).append("}");
		sb.append("ck{");
		appendCellIds(sb, "");
		sb.append("}");

		if (signal != null)
		{
			appendSignalWithTime(sb, "sig", signal, lastCellTime, networkType);
		}

		if (location != null)
		{
			sb.append("loc{").append(location.getLatitude()).append("#")
					.append(location.getLongitude()).append("#")
					.append(location.getAccuracy()).append("#")
					.append(NetworkUtils.getProviderType(location)).append("#")
					.append(CodecUtils.formatTimestamp(location.getTime())).append("}");
		}
		sb.append("}");
	}
}
