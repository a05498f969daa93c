/*
 * Button handler for the work-location dialog. It wipes the stored work data and writes 1 to the
 * work-location preference, then redraws the info panel and recomputes the dialog state.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

import com.tm.prefs.local.PrefStore;

final class ClearCountersClickListener implements View.OnClickListener {
	final SetLocationWorkDialog dialog;

	ClearCountersClickListener(SetLocationWorkDialog setLocationWorkDialog) {this.dialog = setLocationWorkDialog;}

	@Override
	public final void onClick(final View v) {
		dialog.locationData.clearWork();
		PrefStore.setLocationWork(1);
		dialog.refreshView();
		dialog.reloadState();
	}
}
