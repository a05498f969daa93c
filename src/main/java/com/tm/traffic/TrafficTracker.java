package com.tm.traffic;

import android.content.Context;
import android.net.TrafficStats;

import com.tm.database.NetworkUtils;
import com.tm.database.StatsDao;
import com.tm.database.TaskCallback;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.zalrerix.monitoring.CoreMediator;

import java.util.HashMap;
import java.util.Map;

/**
 * Sums mobile received and sent bytes per network type since the last report, and persists the
 * sums in preferences.
 */
public final class TrafficTracker implements TaskCallback
{
	Map ratTraffic = new HashMap();
	/**
	 * The baseline is the system counters at construction, so traffic from before the tracker
	 * existed is not counted.
	 */
	private long lastRxBytes = TrafficStats.getMobileRxBytes(), lastTxBytes = TrafficStats.getMobileTxBytes();
	Context context;


	/**
	 * Store map of RAT/counter in preferences
	 */
	private void saveRatTraffic()
	{
		PrefsEditor editor = new PrefsEditor();
		StringBuilder sb = new StringBuilder();
		Integer ratKeySet[] = (Integer[]) ratTraffic.keySet().toArray(new Integer[0]);
		for (int i = 0; i < ratKeySet.length; i++)
		{
			RatBytes rb = (RatBytes) ratTraffic.get(ratKeySet[i]);
			// Stored as "type#rx#tx" entries joined by "/", for example "13#2048#512/3#100#0".
			if (i < ratKeySet.length - 1)
				sb.append((ratKeySet[i].toString() + "#" + rb.rxBytes + "#" + rb.txBytes) + "/");
			else
				sb.append((ratKeySet[i].toString() + "#" + rb.rxBytes + "#" + rb.txBytes));
		}
		editor.putString("rat_traffic.rat", sb.toString());
		editor.commit();
	}

	/**
	 * Load map of RAT/counter from preferences
	 */
	private void loadRatTraffic()
	{
		String ratTrafficString = PrefStore.getString2("rat_traffic.rat", null);
		if (ratTrafficString != null)
		{
			String[] mapEntries = ratTrafficString.split("/");
			for (int i = 0; i < mapEntries.length; i++)
			{
				String entry = mapEntries[i];
				if (entry != null)
				{
					String[] values = entry.split("#");
					if (values != null && values.length == 3)
					{
						boolean valid = true;
						try
						{
							Integer rat = Integer.valueOf(values[0]);
							RatBytes counter = new RatBytes(this);
							counter.rxBytes = Long.valueOf(values[1]);
							counter.txBytes = Long.valueOf(values[2]);
							// An entry is dropped when its type is outside 0..99 or a count is
							// negative. Malformed entries are skipped one by one.
							if(rat < 0 || rat >= 100){
								valid = false;
							}
							if(counter.rxBytes < 0 || counter.txBytes <0){
								valid = false;
							}
							if (valid)
								ratTraffic.put(rat, counter);
						}
						catch (NumberFormatException nfe)
						{
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reset TX/RX counters
	 */
	private void resetCounters()
	{
		lastRxBytes = TrafficStats.getMobileRxBytes();
		lastTxBytes = TrafficStats.getMobileTxBytes();
		ratTraffic.clear();
		saveRatTraffic();
	}
	
	private void updateTraffic()
	{
		try
		{
			int rat = NetworkUtils.getNetworkType(context);
			long rxBytes = TrafficStats.getMobileRxBytes();
			long txBytes = TrafficStats.getMobileTxBytes();
			long deltaRx = rxBytes - lastRxBytes;
			long deltaTx = txBytes - lastTxBytes;
			// All traffic since the last sample is credited to the network type current now.
			RatBytes counter = (RatBytes) ratTraffic.get(rat);
			if (counter == null)
			{
				counter = new RatBytes(this);
				ratTraffic.put(rat, counter);
			}
			// A negative delta means the system counters went backwards. The current totals are
			// then added to the accumulated value.
			if (deltaRx >= 0 && deltaTx >= 0)
			{
				counter.rxBytes += deltaRx;
				counter.txBytes += deltaTx;
			}
			else // reset
			{
				counter.rxBytes += rxBytes;
				counter.txBytes += txBytes;
			}

			// The baseline advances in both branches.
			lastRxBytes = rxBytes;
			lastTxBytes = txBytes;
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
	}

	public TrafficTracker(Context context)
	{
		this.context = context;
		loadRatTraffic();
	}

	public final void refresh()
	{
		try
		{
			updateTraffic();
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
	}

	@Override
	public final void onResult(StatsDao dao)
	{
	}

	public final void appendTo(StringBuilder sb)
	{
		updateTraffic();
		sb.append("RAT{");
		sb.append("v{").append("1").append("}");
		sb.append("e{");
		Integer ratKeySet[] = (Integer[]) ratTraffic.keySet().toArray(new Integer[0]);
		boolean separatorWritable = false;
		for (int i = 0; i < ratKeySet.length; i++)
		{
			RatBytes rb = (RatBytes) ratTraffic.get(ratKeySet[i]);
			if (i < ratKeySet.length - 1)
			{
				// Entries with zero traffic are left out. "|" is written only before an entry that
				// follows one already written.
				if( rb.rxBytes > 0 || rb.txBytes > 0){
					String separator= separatorWritable==false ? "" : "|";
					String dataToWrite= separator+(ratKeySet[i].toString()+"#"+rb.rxBytes+"#"+rb.txBytes);
					sb.append(dataToWrite);
					separatorWritable = true;
				}
			}
			else
			{
				if( rb.rxBytes > 0 || rb.txBytes > 0){ 
					String separator= separatorWritable==false ? "" : "|";
					String dataToWrite= separator+(ratKeySet[i].toString()+"#"+rb.rxBytes+"#"+rb.txBytes);
					sb.append(dataToWrite);
				}
			}
		}

		sb.append("}");
		sb.append("}");

		// Sums are cleared and saved after writing, so each report carries only traffic since the
		// previous one.
		resetCounters();
	}

	public final void onActivityPause()
	{
		try
		{
			updateTraffic();
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
	}

	public final void onActivityResume()
	{
		try
		{
			updateTraffic();
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
	}

	@Override
	public final boolean isReady()
	{ 
		saveRatTraffic();
		return true;
	}

	@Override
	public final void reset()
	{
	}
}
