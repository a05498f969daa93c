/*
 * bindFacebookShare stores the activity in SpeedTestShare.shareActivity just before creating this
 * listener, and a click opens showShareDialog on that stored activity.
 */
package com.dalvetix;

import android.view.View;

final class FacebookShareClickListener implements View.OnClickListener {
    private final SpeedTestShare share;

    FacebookShareClickListener(SpeedTestShare share) {
        this.share = share;
    }

    @Override
    public final void onClick(View v) {
        SpeedTestShare.showShareDialog(SpeedTestShare.shareActivity);
    }
}
