/*
 * Deletes a speed test on click. It removes the test through CoreMediator, dismisses the dialog,
 * drops its marker from the overlay's items and clears the popup views from the map.
 */
package com.tm.map;

import android.os.Handler;
import android.view.View;

import com.google.android.maps.OverlayItem;
import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.CoreMediator;
import com.dalvetix.SpeedTestResult2;

final class DeleteClickListener2 implements View.OnClickListener {
  final SpeedTestOverlay overlay;
  final SpeedTestResult2 result;
  final OverlayItem      item;

  DeleteClickListener2(SpeedTestOverlay overlay, SpeedTestResult2 result,
      OverlayItem item) {
    this.overlay = overlay;
    this.result = result;
    this.item = item;
  }

  @Override
  public final void onClick(final View v) {
    CoreMediator.getInstance().removeSpeedTest(result);
    DialogHelper.dismissDialog();
    this.overlay.items.remove(item);
    this.overlay.mapView.removeAllViews();
    // postInvalidate asks for the redraw through the view's message queue. Message 500 is sent to
    // IncidentMapOverlay's shared handler only when that handler is set.
    this.overlay.mapView.postInvalidate();

    final Handler handler = IncidentMapOverlay.handler;
    if (handler != null)
      handler.sendEmptyMessage(500);
  }
}
