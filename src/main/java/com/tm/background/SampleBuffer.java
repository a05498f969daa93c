/*
 * Holds the samples for session building, the sessions cut from them, and blockStart, the index
 * where the open block begins; iterating it walks the sessions.
 */
package com.tm.background;

import java.util.ArrayList;
import java.util.Iterator;

public final class SampleBuffer
  implements Iterable<TrafficSession>
{
  final ArrayList<TrafficSession> blocks = new ArrayList<>(5);
  final ArrayList<ProcessState> samples = new ArrayList<>(100);
  int blockStart = 0;

  @Override
  public final Iterator<TrafficSession> iterator() {
    return this.blocks.iterator();
  }
}
