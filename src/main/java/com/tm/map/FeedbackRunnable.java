/*
 * When run, asks TMFeedbackImmediate for incident feedback at the stored position, and the result
 * goes to the given handler.
 */
package com.tm.map;

import android.os.Handler;

import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.TMFeedbackImmediate;

final class FeedbackRunnable implements Runnable {
  final MonitoringItemOverlay activity;
  final Handler               mHandler;
  final Double                lat;
  final Double                lon;
  final Incident              entry;
  final int                   suffixOr;

  FeedbackRunnable(final MonitoringItemOverlay activity,
      final Handler mHandler, final Double lat, final Double lon,
      final Incident entry, final int suffixOr) {
    this.activity = activity;
    this.mHandler = mHandler;
    this.lat = lat;
    this.lon = lon;
    this.entry = entry;
    this.suffixOr = suffixOr;
  }

  @Override
  public final void run() {
    final TMFeedbackImmediate fe = new TMFeedbackImmediate(mHandler);
    // The incident's cell info fills the provider argument and suffixOr fills the minutes
    // argument. A null lat or lon throws when unboxed.
    fe.requestIncidentFeedback(lat.doubleValue(), lon.doubleValue(),
        entry.getType(), entry.getCellInfo(), suffixOr);
  }
}
