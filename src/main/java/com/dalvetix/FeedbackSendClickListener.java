package com.dalvetix;

import android.content.Intent;
import android.view.View;

final class FeedbackSendClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View v)
  {
    // showShareDialog must have run first, because it sets commentField and shareIntent.
    String comment = SpeedTestShare.commentField.getText().toString().trim();

    SpeedTestShare.shareIntent.putExtra("com.tm.speedtest.feedback.comment", comment);
    // A new task is required when starting from an application context.
    SpeedTestShare.shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    SpeedTestShare.appContext.startActivity(SpeedTestShare.shareIntent);
  }
}
