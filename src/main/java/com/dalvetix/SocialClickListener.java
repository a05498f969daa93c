package com.dalvetix;

import android.content.Intent;
import android.view.View;

import com.tm.resources.StringIds;

/**
 * Shares the result text through any app that takes plain text, chosen by the user. The text
 * contains the short map URL, which is fetched over the network, so it is built off the UI
 * thread.
 */
final class SocialClickListener implements View.OnClickListener {
    final SpeedTestShare share;

    SocialClickListener(SpeedTestShare share) {
        this.share = share;
    }

    @Override
    public final void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, SpeedTestShare.buildShareText());

                Intent chooser = Intent.createChooser(intent,
                        SpeedTestShare.appContext.getString(StringIds.radioopt_gui_statstmspeedtestsummary_share));
                // FLAG_ACTIVITY_NEW_TASK is required because appContext is not an Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SpeedTestShare.appContext.startActivity(chooser);
            }
        }).start();
    }
}
