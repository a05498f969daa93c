/*
 * Sends a user comment about an incident, with at most one sent per ten minutes. The comment is
 * reported as a new Incident that copies the type and begin of the shown entry. Every click ends
 * by clearing the field and collapsing the overlay.
 */
package com.tm.map;

import android.view.View;
import android.widget.EditText;

import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.zalrerix.monitoring.IncidentManager;
import com.zalrerix.monitoring.NetworkMonitor;
import com.tm.prefs.local.PrefStore;

final class FeedbackClickListener implements View.OnClickListener {
  final MonitoringItemOverlay  activity;
  final EditText               comment;
  final Incident               entry;

  FeedbackClickListener(final MonitoringItemOverlay activity,
      final EditText comment, final Incident entry) {
    this.activity = activity;
    this.comment = comment;
    this.entry = entry;
  }

  @Override
  public final void onClick(final View v) {
    final long lastCommentTs = PrefStore
        .getLastFeedbackCommentTs();
    final long now = System.currentTimeMillis();

    // 10 * 60 * 1000 is 600000 ms, so a click 5 minutes after the last sent comment shows the
    // frequency warning. The stored time changes only when a report is sent, so empty text or a
    // missing engine does not start the wait.
    if (now - lastCommentTs > 10 * 60 * 1000) {
      final String txt = comment.getText().toString();

      if (txt.length() > 0) {
        final Incident tick = new Incident();
        tick.setType(entry.getType());
        tick.setBegin(entry.getBegin());
        tick.setComment(txt);

        final NetworkMonitor me = CoreMediator.getEngine();

        if (me != null) {
          me.getEventSummary();
          IncidentManager.reportTicket(tick);
          PrefStore.setLastFeedbackCommentTs(now);
        }
      } else
        MonitoringItemOverlay.showEmptyCommentWarning(activity);
    } else
      MonitoringItemOverlay.showFrequencyWarning(activity);

    comment.setText("");
    activity.collapse();
  }
}
