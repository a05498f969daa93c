/*
 * Tapping a row's icon or name flips expanded on the item tagged on the row's checkbox and shows
 * or hides the details table to match.
 */
package com.tm.taskmanager;

import android.view.View;

final class RowClickListener implements View.OnClickListener {

	final AppProcessAdapter adapter;

	final ViewHolder holder;

	RowClickListener(final AppProcessAdapter adapter, final ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View v) {
		final AppProcessInfo o = (AppProcessInfo)holder.checkBox.getTag();
		o.toggleExpanded();
		holder.setDetailsVisible(o.expanded);
	}
}
