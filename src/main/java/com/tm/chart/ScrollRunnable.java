/*
 * Runnable posted to the tab bar's scroll view. It first jumps back to the scroll position saved
 * in TabBarController, then animates horizontally to the offset of the tab being shown.
 */
package com.tm.chart;

import android.widget.HorizontalScrollView;

final class ScrollRunnable implements Runnable {
	final TabBarController tabBar;
	final HorizontalScrollView scrollView;
	final int offset;

	ScrollRunnable(TabBarController controller,
			HorizontalScrollView view, int i) {
		tabBar = controller;
		scrollView = view;
		offset = i;
	}

	@Override
	public final void run() {
		int position[] = { tabBar.scrollX, tabBar.scrollY };
		scrollView.scrollTo(position[0], position[1]);
		scrollView.smoothScrollTo(offset, 0);
	}
}
