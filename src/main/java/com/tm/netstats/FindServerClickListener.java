/*
 * Click handler for a connection row. A click passes the connection list given at construction to
 * NetStatsActivity.fetchServerInfo, so that list is exactly what gets looked up.
 */
package com.tm.netstats;

import android.view.View;

import java.util.List;

final class FindServerClickListener
  implements View.OnClickListener
{
  final ConnectionListAdapter adapter;
  final List connections;

  FindServerClickListener(ConnectionListAdapter adapter, List connections)
  {
    this.adapter = adapter;
    this.connections = connections;
  }

  public final void onClick(View view)
  {
   NetStatsActivity.fetchServerInfo(connections);
  }
}
