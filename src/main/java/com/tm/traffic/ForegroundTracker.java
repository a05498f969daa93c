package com.tm.traffic;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.util.SparseArray;

import com.tm.database.StatsDao;
import com.tm.database.SystemClock2;
import com.tm.database.TaskCallback;
import com.tm.database.TimeSpan;
import com.zalrerix.monitoring.CoreMediator;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Tracks per-uid foreground time using the recent-task list. The counters are handed to the DAO
 * through the TaskCallback cycle: isReady, then onResult, then reset.
 */
public final class ForegroundTracker implements TaskCallback
{

	long lastTimestamp, lastRealtime;
	SparseArray processStats;
	SparseArray snapshot = null;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TimeSpan clock;

	public ForegroundTracker()
	{
		clock = new SystemClock2();
		processStats = new SparseArray(10);
		lastRealtime = clock.getEndTime();
		lastTimestamp = clock.getStartTime();
	}

	public ForegroundTracker(TimeSpan clock)
	{
		this.clock = clock;
		processStats = new SparseArray(10);
		lastRealtime = clock.getEndTime();
		lastTimestamp = clock.getStartTime();
	}

	public final void resetRealtime()
	{
		lastRealtime = -1;
	}

	public final void trackForegroundApp(ActivityManager manager)
	{
		List<RecentTaskInfo> recentTaskInfos = manager.getRecentTasks(1, 1);
		if (recentTaskInfos != null && recentTaskInfos.size() > 0)
		{
			RecentTaskInfo taskInfo = recentTaskInfos.get(0);
			if ((taskInfo != null) && (taskInfo.baseIntent != null))
			{
				ComponentName component = taskInfo.baseIntent.getComponent();
				if (component != null)
				{
					List<RunningAppProcessInfo> procs = manager.getRunningAppProcesses();
					// a null list, as in NetworkMonitor, matches no process
					if (procs == null)
						return;
					for (RunningAppProcessInfo runningProcess : procs)
					{
						if (runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						{
							String processName = runningProcess.processName;
							String packageName = component.getPackageName();
							// The length check only short-cuts the comparison; equals alone
							// decides the match.
							if ((processName.length() == packageName.length()) && processName.equals(packageName))
							{
								CellTrafficCounter cellTrafficCounter = (CellTrafficCounter) processStats
										.get(runningProcess.uid);
								long endTs = clock.getEndTime();
								long startTs = clock.getStartTime();
								if (cellTrafficCounter != null)
								{
									// -1 is the marker set by resetRealtime: the first update
									// after it adds zero elapsed time instead of a span measured
									// from an old baseline.
									if (lastRealtime == -1)
										cellTrafficCounter.update(0, lastTimestamp, startTs);
									else
										cellTrafficCounter.update(endTs - lastRealtime, lastTimestamp, startTs);
								}
								else
								{
									cellTrafficCounter = new CellTrafficCounter(runningProcess.processName, startTs);
									processStats.put(runningProcess.uid, cellTrafficCounter);
								}
								// Baselines move only when a matching foreground process is found.
								// Otherwise the next match covers the whole gap.
								lastRealtime = endTs;
								lastTimestamp = startTs;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onResult(StatsDao dao)
	{
		try
		{
			if ((snapshot != null) && (snapshot.size() > 0))
				dao.saveFacetime(snapshot);
		}
		catch (Exception ex)
		{
			CoreMediator.logError(ex);
		}
		finally
		{
			// The snapshot is dropped even when saving throws, so a failed save is not retried
			// with the same data.
			snapshot = null;
		}
	}

	public final void appendState(StringBuilder sb)
	{
		sb.append("FT{");
		sb.append("v{").append("100").append("}");
		for (int c = 0; c < processStats.size(); c++)
		{
			sb.append("e{");
			((CellTrafficCounter) processStats.valueAt(c)).appendTo(sb);
			sb.append("}");
		}
		sb.append("}");

		// Counters are dropped once written, so each state string covers only the time since the
		// previous call. Baselines restart from now.
		processStats.clear();
		lastRealtime = clock.getEndTime();
		lastTimestamp = clock.getStartTime();
	}

	public final void restoreState(StatsDao dao)
	{
		try
		{
			processStats = dao.loadFacetime();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final boolean isReady()
	{
		// Copies the current entries so onResult can save them. The counter objects themselves are
		// shared with processStats.
		snapshot = new SparseArray(processStats.size());
		for (int c = 0; c < processStats.size(); c++)
		{
			snapshot.put(processStats.keyAt(c), processStats.valueAt(c));
		}
		return true;
	}

	@Override
	public final void reset()
	{
		if (snapshot != null)
			snapshot.clear();
		snapshot = null;
	}
}
