/*
 * Runnable that reloads the connection list by calling NetStatsActivity.loadConnections with the
 * activity it was built with.
 */
package com.tm.netstats;

final class RefreshRunnable
  implements Runnable
{
  final NetStatsActivity activity;

  RefreshRunnable ( NetStatsActivity activity )
  {
    this.activity = activity;
  }

  public final void run()
  {
    NetStatsActivity.loadConnections(activity);
  }
}
