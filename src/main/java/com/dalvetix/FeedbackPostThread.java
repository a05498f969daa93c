/*
 * A thread whose run only posts the given Runnable to SpeedTestFeedbackFacebook.handler, so the
 * work runs on the thread that handler serves. Any exception from posting is swallowed.
 */
package com.dalvetix;

final class FeedbackPostThread extends Thread
{
   final Runnable runnable;
   final SpeedTestFeedbackFacebook facebookActivity;

   FeedbackPostThread(SpeedTestFeedbackFacebook facebookActivity, Runnable runnable)
   {
      super();
      this.facebookActivity = facebookActivity;
      this.runnable = runnable;
   }

   @Override
   public final void run()
   {
      try
      {
         SpeedTestFeedbackFacebook.handler.post(runnable);
      }
      catch (Exception ignored)
      {
         String tag = SpeedTestFeedbackFacebook.logTag;
      }
   }
}
