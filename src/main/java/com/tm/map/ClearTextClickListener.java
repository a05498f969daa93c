/*
 * Empties the comment field and collapses the overlay when the attached view is clicked, so any
 * typed text is dropped without being sent.
 */
package com.tm.map;

import android.view.View;
import android.widget.EditText;

final class ClearTextClickListener implements View.OnClickListener {

  final MonitoringItemOverlay activity;
  final EditText              comment;

  ClearTextClickListener(final MonitoringItemOverlay activity,
      final EditText comment) {
    this.activity = activity;
    this.comment = comment;
  }

  @Override
  public final void onClick(final View v) {
    comment.setText("");
    activity.collapse();
  }
}
