/*
 * Button handler for the work-location dialog. It clears only the work cell data, then redraws the
 * shown name and cell count and recomputes the dialog state.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class ClearServingClickListener implements View.OnClickListener {
	final SetLocationWorkDialog dialog;

	ClearServingClickListener(SetLocationWorkDialog setLocationWorkDialog) {this.dialog = setLocationWorkDialog;}

	@Override
	public final void onClick(final View v) {
		dialog.locationData.clearWorkCells();
		dialog.refreshView();
		dialog.reloadState();
	}
}
