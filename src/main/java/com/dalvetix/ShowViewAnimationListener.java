/*
 * Animation listener that makes the given view VISIBLE as soon as its animation starts, so the
 * view shows while animating in. The end and repeat callbacks do nothing, and the activity
 * reference is unused.
 */
package com.dalvetix;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewAnimationListener implements Animation.AnimationListener {
    final SpeedTestActivity activity;
    final View view;

    ShowViewAnimationListener(SpeedTestActivity activity1, View view1) {
        super();
        this.activity = activity1;
        this.view = view1;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
    }
}
