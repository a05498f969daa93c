/*
 * Shows a short toast with the text of the string resource messageResId, resolved and displayed
 * through the static SpeedTestFeedbackFacebook.context. That context must be set before run is
 * called.
 */
package com.dalvetix;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  final SpeedTestFeedbackFacebook facebookActivity;
  final int messageResId;

  ToastRunnable(SpeedTestFeedbackFacebook facebookActivity, int messageResId)
  {
    this.facebookActivity = facebookActivity;
    this.messageResId = messageResId;
  }

  @Override
  public final void run()
  {
    try
    {
      String message = SpeedTestFeedbackFacebook.context.getResources().getString(messageResId);
      // Any failure, such as a missing resource, is swallowed and no toast appears.
      Toast.makeText(SpeedTestFeedbackFacebook.context, message, Toast.LENGTH_SHORT).show();
    }
    catch (Exception ignored)
    {
      String tag = SpeedTestFeedbackFacebook.logTag;
    }
  }
}
