/*
 * Handles a click on one tab. It copies the tab bar's current scroll position into the shared
 * controller, then starts the tab's activity with the transition animation suppressed and finishes
 * the current one. The next screen's ScrollRunnable restores the saved position before animating
 * to its own offset.
 */
package com.tm.chart;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.tm.resources.ResourceIds;

final class TabClickListener implements View.OnClickListener {
	final TabBarController tabBar;
	final Class tabClass;
	TabClickListener(TabBarController controller, Class targetClass) {
		tabBar = controller;
		tabClass = targetClass;
	}

	@Override
	public final void onClick(View view) {
		HorizontalScrollView scrollView = (HorizontalScrollView) TabBarController.activity
				.findViewById(ResourceIds.elem_tab_bar);
		// The position has to be read before finish, while this activity's tab bar still exists.
		int i = scrollView.getScrollX();
		int j = scrollView.getScrollY();
		tabBar.scrollX = i;
		tabBar.scrollY = j;
		Intent intent = new Intent(TabBarController.activity, tabClass);
		intent.addFlags(65536);
		TabBarController.activity.overridePendingTransition(0, 0);
		TabBarController.activity.startActivity(intent);
		TabBarController.activity.finish();
	}
}
