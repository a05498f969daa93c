/*
 * Receives cell signal levels and records them on the shared DeviceActivity: it tracks the radio
 * technology, appends each level to the 50-sample signal history and redraws the cell view. A
 * handover is flagged when the cell id that showCellInfo stored in currentHandover differs from
 * lastHandover.
 */
package com.tm.device;

import com.tm.chart.SignalStrengthChart;
import com.tm.signal.SignalLevelCallback;

/**
* callback to handle cell signal level changed updates.
*/
final class CellSignalListener implements SignalLevelCallback
{
	final DeviceActivity activity;
	
	CellSignalListener(DeviceActivity deviceActivity) 
	{
		activity = deviceActivity;
	}

	@Override
	public final void onLevel(int level, String technology) 
	{
        // ignore updates without a technology
		if (null != technology) 
		{			
			if (null == activity.technology) activity.technology = technology;
			else if (!activity.technology.equals(technology)) 
			{
				// Any switch to or from "LTE" starts a fresh 50-sample history and zeroes the
				// handover ids. For example, "UMTS" to "LTE" resets the history, but "GSM" to
				// "UMTS" keeps it.
				if (activity.technology.equals("LTE") || technology.equals("LTE")) 
				{
					activity.signalHistory = new int[50];
			        activity.lastHandover = 0;
			        activity.currentHandover = 0;
				}
				activity.technology = technology;
			}
			if(activity.currentHandover != activity.lastHandover) 
			{
				activity.lastHandover = activity.currentHandover;
				activity.handoverPending = true;
			}
			// The level is stored as its absolute value, so -85 becomes 85.
			activity.signalHistory = SignalStrengthChart.shiftSamples(activity.signalHistory, Math.abs(level), activity.handoverPending, activity.lastHandover);
			// Cleared right after use, so only one sample carries the handover marker.
			activity.handoverPending = false;
			activity.showCellInfo(activity.signalHistory);
		}
	}
}
