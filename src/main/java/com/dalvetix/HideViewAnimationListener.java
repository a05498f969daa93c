/*
 * When the animation ends, sets the given view to GONE, so it leaves the layout as well as the
 * screen. Start and repeat events do nothing, and until the end the view keeps its visibility.
 */
package com.dalvetix;

import android.view.View;
import android.view.animation.Animation;

final class HideViewAnimationListener implements Animation.AnimationListener {
    private final SpeedTestActivity activity;
    private final View view;

    HideViewAnimationListener(SpeedTestActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
