/*
 * When run, calls NetStatsActivity.loadConnections for its stored activity, which is the same work
 * RefreshRunnable does.
 */
package com.tm.netstats;

final class RetryRefreshRunnable
  implements Runnable
{
  final NetStatsActivity activity;

  RetryRefreshRunnable ( NetStatsActivity activity )
  {
    this.activity = activity;
  }

  public final void run()
  {
    NetStatsActivity.loadConnections(activity);
  }
}
