/*
 * Runnable that scrolls a HorizontalScrollView to a given x offset. It jumps there with scrollTo,
 * then calls smoothScrollTo with the same target. run() does not use the stored activity.
 */
package com.dalvetix;

import android.widget.HorizontalScrollView;

final class ScrollRunnable implements Runnable {
    final SpeedTestActivity activity;
    final HorizontalScrollView scrollView;
    final int scrollX;

    ScrollRunnable(SpeedTestActivity activity1, HorizontalScrollView scrollView1, int scrollX1) {
        super();
        this.activity = activity1;
        this.scrollView = scrollView1;
        this.scrollX = scrollX1;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(scrollX, 0);
        scrollView.smoothScrollTo(scrollX, 0);
    }
}
