/*
 * Copies each signal strength update from the telephony system into fields of the owning
 * SpeedTestRunner: the latest SignalStrength, the wall-clock time it arrived and, when the runner
 * has a context, the current network type.
 */
package com.dalvetix;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;

/**
 * The listener for signal strength information
 *
 */
final class SignalStrengthListener extends PhoneStateListener
{
	/**
	 * The parent speed test runner
	 */
	final SpeedTestRunner owner;

	/**
	 * Default constructor
	 * 
	 * @param speedTestRunner
	 *            SpeedTestRunner
	 */
	SignalStrengthListener(final SpeedTestRunner speedTestRunner)
	{
		this.owner = speedTestRunner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.telephony.PhoneStateListener#onSignalStrengthsChanged(android.telephony.SignalStrength)
	 */
	@Override
	public void onSignalStrengthsChanged(final SignalStrength signalStrength)
	{
		// Exceptions are logged rather than thrown out of the telephony callback.
		try
		{
			this.owner.signalStrength = signalStrength;
			this.owner.lastCellTime = System.currentTimeMillis();

			// Without a context networkType keeps its previous value, while signal strength and
			// time are still updated.
			if (this.owner.context != null)
			{
				this.owner.networkType = NetworkUtils.getNetworkType(this.owner.context);
			}
		}
		catch (final Exception e)
		{
			CoreMediator.logError(e);
		}
	}
}
