/*
 * Handles a click on a video link. It disables both layouts and the listeners of every child of
 * the second one, starts a TitleFetchTask that fills the video hint text, and plays the URL
 * through the activity.
 */
package com.dalvetix;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.resources.ResourceIds;

final class ShareLinkClickListener implements View.OnClickListener {
    private final SpeedTestActivity activity;
    private final LinearLayout layout;
    private final LinearLayout secondLayout;
    private final String videoId;
    private final String url;

    ShareLinkClickListener(SpeedTestActivity activity, LinearLayout layout, LinearLayout secondLayout,
            String videoId, String url) {
        this.activity = activity;
        this.layout = layout;
        this.secondLayout = secondLayout;
        this.videoId = videoId;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        // Clearing clickability and each child's listener makes the choice one-shot, so a second
        // tap cannot start another fetch and playback.
        layout.setClickable(false);
        secondLayout.setClickable(false);

        int cnt = secondLayout.getChildCount();

        for (int i = 0; i < cnt; i++) {
            secondLayout.getChildAt(i).setOnClickListener(null);
        }

        TextView vidHintTxtView = (TextView) activity.findViewById(ResourceIds.videoHintTxt);
        TitleFetchTask task = new TitleFetchTask(vidHintTxtView, videoId, "title");
        // The title fetch runs in the background while playback starts at once below.
        task.execute();

        activity.playVideoUrl(url);
    }
}
