/*
 * Tracks whether the phone is roaming and decides whether two operator codes belong to different
 * groups. operatorGroups maps three-digit code strings to group numbers, and isDifferentOperator
 * treats two codes as the same operator when they share a group. updateRoaming polls
 * TelephonyManager and pushes updates through CoreMediator only when the roaming state flips;
 * isRoamingAllowed reads the stored flag.
 */
package com.tm.database;

import android.telephony.TelephonyManager;

import com.tm.config.RegionConfig;
import com.zalrerix.monitoring.CoreMediator;

import java.util.Hashtable;

public final class RoamingDetector
{
	private static final Integer GROUP_1 = Integer.valueOf(1);
	private static final Integer GROUP_2 = Integer.valueOf(2);
	private static final Integer GROUP_3 = Integer.valueOf(3);
	private static final Integer GROUP_4 = Integer.valueOf(4);
	private static final Integer GROUP_5 = Integer.valueOf(5);
	private static final Integer GROUP_6 = Integer.valueOf(6);
	private static final Integer GROUP_7 = Integer.valueOf(7);
	private static final Integer GROUP_8 = Integer.valueOf(8);
	private static final Integer GROUP_9 = Integer.valueOf(9);
	private static final Integer GROUP_10 = Integer.valueOf(10);
	private static final Integer GROUP_11 = Integer.valueOf(11);
	/**
	 * A code can sit in several groups and a group can span several codes; for example, "338"
	 * shares group 1 with "344" and group 5 with "372".
	 */
	private static final Hashtable operatorGroups = new Hashtable();
	/**
	 * Stays false until updateRoaming sees a change.
	 */
	private boolean roaming = false;
	private CoreMediator monitor = null;
	
	static
	{
		operatorGroups.put("338", new Integer[]{GROUP_1, GROUP_2, GROUP_5, GROUP_7, GROUP_10 });
		operatorGroups.put("344", new Integer[]{ GROUP_1 });
		operatorGroups.put("350", new Integer[]{ GROUP_2 });
		operatorGroups.put("282", new Integer[]{ GROUP_3 });
		operatorGroups.put("289", new Integer[]{ GROUP_3 });
		operatorGroups.put("310", new Integer[]{ GROUP_4, GROUP_11 });
		operatorGroups.put("311", new Integer[]{ GROUP_4, GROUP_11 });
		operatorGroups.put("372", new Integer[]{ GROUP_5 });
		operatorGroups.put("404", new Integer[]{ GROUP_6 });
		operatorGroups.put("405", new Integer[]{ GROUP_6 });
		operatorGroups.put("346", new Integer[]{ GROUP_7 });
		operatorGroups.put("220", new Integer[]{ GROUP_8 });
		operatorGroups.put("297", new Integer[]{ GROUP_8 });
		operatorGroups.put("212", new Integer[]{ GROUP_9 });
		operatorGroups.put("293", new Integer[]{ GROUP_9 });
		operatorGroups.put("376", new Integer[]{ GROUP_10 });
		operatorGroups.put("200", new Integer[]{ GROUP_11 });
		operatorGroups.put("316", new Integer[]{ GROUP_11 });
		operatorGroups.put("890", new Integer[]{ GROUP_11 });
	}
	
	public RoamingDetector(CoreMediator formatter)
	{
		monitor = formatter;
	}

	public static boolean isDifferentOperator(String paramString1, String paramString2)
	{
		boolean result = false;
		if ((paramString1 != null) && (paramString2 != null))
		{
			// Equal codes never count as different.
			if (!paramString2.equals(paramString1))
			{
				// Only the second code must be listed. If it is absent the result is true even
				// when the first is listed. Examples: ("310","200") share group 11 and give false,
				// while ("282","404") share no group and give true.
				if (operatorGroups.containsKey(paramString2))
				{
					Integer[] arrayOfInteger1 = (Integer[])operatorGroups.get(paramString2);
					Integer[] arrayOfInteger2 = (Integer[])operatorGroups.get(paramString1);
					if (arrayOfInteger2 != null)
						for (Integer localInteger1 : arrayOfInteger1)
							for (Integer localInteger2 : arrayOfInteger2)
								if (localInteger1 == localInteger2)
									return false;
				}
				result = true;
			}
		}
		return result;
	}

	public final void updateRoaming(TelephonyManager paramTelephonyManager)
	{
		if (paramTelephonyManager != null)
			try
			{
				boolean bool = paramTelephonyManager.isNetworkRoaming();
				// Acts only on a change, so repeated polls that see the same state send nothing.
				if (bool != roaming)
				{
					roaming = bool;
					if (monitor != null)
					{
						monitor.sendMonitorUpdate();
						// Call and SMS updates go out only when the core.flag.tmplus config flag
						// is true.
						if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false))
						{
							monitor.sendCallUpdate();
							monitor.sendSmsUpdate();
						}
					}
				}
			}
			catch (Exception localException)
			{
				CoreMediator.logError(localException);
			}
	}

	public final boolean isRoamingAllowed()
	{
		RegionConfig.getInstance();
		// The result depends on roaming as last stored by updateRoaming.
		return RegionConfig.passBoolean(roaming);
	}
}
