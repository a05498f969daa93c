/*
 * Tapping the memory text toggles the row's checkbox only when it is enabled, and the toggle
 * reaches the item through CheckChangeListener.
 */
package com.tm.taskmanager;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

	final AppProcessAdapter adapter;

	final ViewHolder holder;

	ToggleClickListener(final AppProcessAdapter adapter, final ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(final View v) {
		if (holder.checkBox.isEnabled()) {
			holder.checkBox.toggle();
		}
	}
}
