/*
 * Orders ConnectionInfo items by uid in ascending order for sorting the connection list.
 */
package com.tm.netstats;

import com.tm.network2.ConnectionInfo;

import java.util.Comparator;

final class UidComparator
  implements Comparator
{
  final NetStatsActivity activity;

  UidComparator(NetStatsActivity activity)
  {
    this.activity = activity;
  }

  public final int compare(Object p1, Object p2)
  {
    ConnectionInfo i1, i2;
    i1 = (ConnectionInfo)p1;
    i2 = (ConnectionInfo)p2;
    
    // The uid goes from int to String to Long, which compares the same as the int values. For
    // example, uid 9 sorts before 10010 numerically, not textually.
    String item1 = String.valueOf(i1.getUid());
    String item2 = String.valueOf(i2.getUid());
    return Long.valueOf(item1).compareTo(Long.valueOf(item2));
  }
}
