package com.dalvetix;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.StringIds;

import java.text.NumberFormat;

/**
 * Class containing multiple helper methods
 * 
 */
public final class SpeedTestHelper
{
	/**
	 * Rounds a double to 2 decimals
	 * 
	 * @param value
	 *            double
	 * @return double
	 */
	private static double roundTwoDecimals(final double value)
	{
		// Math.rint rounds halves to even. For example 0.125 gives 12.5, which becomes 12, so the
		// result is 0.12 rather than 0.13.
		return Math.rint(value * 100.0) / 100.0;
	}

	/**
	 * Returns a rating from 0 to 4 for the value relative to the reference value, higher values being better,
	 * or -1 if the reference is not positive
	 * 
	 * @param value
	 *            Actual speed
	 * @param reference
	 *            Reference speed
	 * @return int
	 */
	public static int getSpeedRating(final int value, final int reference)
	{
		int rating = -1;

		// A reference of zero or below cannot be scaled, so -1 means no rating.
		if (reference <= 0)
		{
			return rating;
		}

		// Thresholds are checked from the top down, and each lower bound is inclusive. For
		// reference 1000 and value 750, 750 >= 600 gives 2.
		if (value >= reference * 1.0)
		{
			rating = 4;
		}
		else if (value >= reference * 0.8)
		{
			rating = 3;
		}
		else if (value >= reference * 0.6)
		{
			rating = 2;
		}
		else if (value >= reference * 0.4)
		{
			rating = 1;
		}
		else
		{
			rating = 0;
		}

		return rating;
	}

	/**
	 * Returns the rating for the given value depending on the position relative to the reference value
	 * 
	 * @param value
	 *            Actual value
	 * @param reference
	 *            Reference value
	 * @param inverse
	 *            specifies whether a lower value shall be evaluated better
	 * @return int, representing the color
	 */
	public static int getRatingColor(final int value, final int reference, final boolean inverse)
	{
		String hexColor = "#00000000";

		final int rating = inverse ? getInverseRating(value, reference) : getSpeedRating(value, reference);

		// Only ratings 0, 2 and 4 get a visible color. Ratings 1, 3 and -1 fall to the default,
		// which is fully transparent.
		switch (rating)
		{
		case 0:
			hexColor = "#cf1b1b";
			break;
		case 2:
			hexColor = "#e8d635";
			break;
		case 4:
			hexColor = "#62bd3e";
			break;

		default:
			hexColor = "#00000000";
		}

		return Color.parseColor(hexColor);
	}

	/**
	 * Returns an overall rating code (401 best, 402, 403 worst), or -1 if one of the single ratings is missing
	 * 
	 * @param testResult
	 *            a speed test result
	 * @return int
	 */
	public static int getOverallRating(final SpeedTestResult2 testResult)
	{
		int overallRating = -1;

		final int downloadRating = getSpeedRating(testResult.getDownloadSpeed(), testResult.getDownloadFeedback());
		final int uploadRating = getSpeedRating(testResult.getUploadSpeed(), testResult.getUploadFeedback());
		// The latency input is the double from getSpeedValue cut to int, so any fraction is
		// dropped before rating.
		final int latencyRating = getInverseRating((int) getSpeedValue(testResult), testResult.getPingFeedback());

		// Each rating is 0 to 4, so a valid sum is 0 to 12. For example 4 + 4 + 3 = 11 gives 401.
		final int sum = downloadRating + uploadRating + latencyRating;

		// The following if chain is this if's only body, so the code stays -1 whenever any single
		// rating is -1.
		if (downloadRating != -1 && uploadRating != -1 && latencyRating != -1)
		if (sum <= 2)
		{
			overallRating = 403;
		}
		else if (sum > 2 && sum <= 6)
		{
			overallRating = 402;
		}
		else if (sum > 6)
		{
			overallRating = 401;
		}

		return overallRating;
	}

	/**
	 * Converts speed (in kbps) to kbps or mbps with 2 decimals if possible
	 * 
	 * @param context  android.content.Context
	 * @param speedKbps float
	 * @return String modified speed
	 */
	public static String formatSpeed(final Context context, final float speedKbps)
	{
		String modifiedSpeed = "";

		// Below 1000 the raw float is appended without rounding. For example 512.5 gives "512.5"
		// plus the kbps unit.
		if (speedKbps < 1000.0f)
		{
			modifiedSpeed = new StringBuilder().append(speedKbps).append(context
					.getString(StringIds.radioopt_speedo_history_unit_kbps)).toString();
		}
		else if (speedKbps >= 1000f)
		{
			// For example 1536 kbps gives 1.536, then 153.6 becomes 154, so 1.54 is shown.
			final double mbps = roundTwoDecimals(speedKbps / 1000);
			modifiedSpeed = new StringBuilder().append(mbps).append(context
					.getString(StringIds.radioopt_speedo_history_unit_mbps)).toString();
		}

		return modifiedSpeed;
	}

	/**
	 * Converts speed (in kbps) to kbps or mbps with 2 decimals if possible
	 * 
	 * @param context  android.content.Context
	 * @param speedKbps float
	 * @param maxDigits integer
	 * @return String modified speed
	 */
	public static String formatSpeedMbps(final Context context, final float speedKbps, final int maxDigits)
	{
		String modifiedSpeed = "";

		if (speedKbps < 1000.0f)
		{
			modifiedSpeed = new StringBuilder().append(speedKbps).append(context
					.getString(StringIds.radioopt_speedo_history_unit_kbps)).toString();
		}
		else if (speedKbps >= 1000f)
		{
			final double mbps = roundTwoDecimals(speedKbps / 1000);

			final NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(maxDigits);
			// At least one fraction digit is always shown, so 2 Mbps prints as "2.0".
			nf.setMinimumFractionDigits(1);

			// Every comma in the locale's output becomes a dot, so the decimal separator does not
			// depend on the device locale.
			modifiedSpeed = new StringBuilder()
				.append(nf.format(mbps).replace(",", "."))
				.append(context.getString(StringIds.radioopt_speedo_history_unit_mbps)).toString();
		}

		return modifiedSpeed;
	}

	/**
	 * Returns the first value if it is the smaller positive one (or the only positive one), else the second value
	 * 
	 * @param testResult  SpeedTestResult
	 * @return double speed
	 */
	public static double getSpeedValue(final SpeedTestResult2 testResult)
	{	
		final double downloadSpeed = testResult.getPrimaryPing();
		final double uploadSpeed = testResult.getSecondaryPing();
		// Returns whichever value isDownloadFaster selects, which is the smaller of two positive
		// values.
		final boolean isDownload = isDownloadFaster(testResult);
		
		if (isDownload)
		{
			return downloadSpeed;
		}
		else
		{
			return uploadSpeed;
		}
	}

	/**
	 * Returns a rating from 0 to 4 for the value relative to the reference value, lower values being better,
	 * or -1 if the reference is not positive
	 * 
	 * @param value
	 *            Actual value
	 * @param reference
	 *            Reference value
	 * @return int
	 */
	public static int getInverseRating(final int value, final int reference)
	{
		int rating = -1;

		if (reference <= 0)
		{
			return rating;
		}

		// Lower is better. For reference 50 and value 65, 65 is above 60 but not above 70, which
		// gives 2.
		if (value <= reference * 1.0)
		{
			rating = 4;
		}
		else if (value <= reference * 1.2)
		{
			rating = 3;
		}
		else if (value <= reference * 1.4)
		{
			rating = 2;
		}
		else if (value <= reference * 1.6)
		{
			rating = 1;
		}
		else
		{
			rating = 0;
		}

		return rating;
	}

	/**
	 * Converts bytes into kb, mb or gb
	 * 
	 * @param context android.content.Context
	 * @param bytes float
	 * @param maxDigits integer
	 * @return a String object
	 */
	public static String formatBytes(final Context context, final float bytes, final int maxDigits)
	{
		String modifiedBytes = "";

		final NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(maxDigits);
		nf.setMinimumFractionDigits(1);

		// 1048576 is 1024 * 1024 and 1073741824 is 1024^3. For example 1572864 bytes gives 1.5
		// with the mb unit.
		if (bytes < 1048576.0f)
		{
			// means bytes/1024 < 1024 --> display in kb
			modifiedBytes = new StringBuilder()
				.append(nf.format(roundTwoDecimals(bytes / 1024.0f)))
				.append(context.getString(StringIds.radioopt_speedo_history_unit_kB)).toString();
		}
		else if (bytes >= 1048576.0f && bytes < 1073741824.0f)
		{
			// means bytes/(1024*1024) < 1024 --> display in mb
			final float mb = bytes / 1048576.0f;
			modifiedBytes = new StringBuilder()
				.append(nf.format(roundTwoDecimals(mb)))
				.append(context.getString(StringIds.radioopt_speedo_history_unit_mb)).toString();
		}
		else
		{
			final float gb = bytes / 1073741824.0f;
			modifiedBytes = new StringBuilder()
				.append(nf.format(roundTwoDecimals(gb)))
				.append(context.getString(StringIds.radioopt_speedo_history_unit_gb)).toString();
		}

		return modifiedBytes;
	}
	
	/**
	 * Returns whether the first value is the one to use
	 * 
	 * @param testResult  SpeedTestResult
	 * @return boolean true if both values are positive and the first one is not greater than the second one, or if
	 *         only the first one is positive; false otherwise
	 */
	public static boolean isDownloadFaster(final SpeedTestResult2 testResult)
	{
		boolean isDownload = true;
		
		final double downloadSpeed = testResult.getPrimaryPing();
		final double uploadSpeed = testResult.getSecondaryPing();
		
		if (downloadSpeed > 0.0d && uploadSpeed > 0.0d)
		{
			// The smaller of the two values wins. For 20 and 35 the result is true. Equal
			// values also give true.
			final double maxSpeed = Math.min(downloadSpeed, uploadSpeed);
			isDownload = (downloadSpeed == maxSpeed);
		}
		else
		{
			// When both values are zero or negative the result is false, so getSecondaryPing() is
			// used.
			if (downloadSpeed > 0.0d)
			{
				isDownload = true;
			}
			else
			{
				isDownload = false;
			}
		}
		
		return isDownload;
	}

	/**
	 * Returns the network identifier
	 * 
	 * @param testResult  SpeedTestResult
	 * @return String network name (or operator name)
	 */
	public static String getNetworkLabel(final SpeedTestResult2 testResult)
	{
		String ni = testResult.getNetworkType();
		
		// The operator name is only added when getNetworkName() is non-empty and getNetworkType()
		// contains "mobile". The match is case-sensitive.
		if ((testResult.getNetworkName() != null && testResult.getNetworkName().length() > 0) && (testResult.getNetworkType().contains("mobile")))
		{
			String dni = testResult.getNetworkType();
			TelephonyManager telManager = null;
	
			try
			{
				telManager = CoreMediator.getTelephonyManager();
			}
			catch (Exception e)
			{
				CoreMediator.logError(e);
			}
			
			if (telManager != null)
			{
				String opName = telManager.getNetworkOperatorName();
				// If the operator name is empty or unavailable, getNetworkType() stays the label's
				// base.
				if (!TextUtils.isEmpty(opName))
					dni = opName;
			}
			
			// The result has the form "<operator> (<network name>)". In every other case
			// getNetworkType() is returned unchanged.
			ni = new StringBuilder(dni).append(" (").append(testResult.getNetworkName()).append(")").toString();
		}
		
		return ni;
	}
}
