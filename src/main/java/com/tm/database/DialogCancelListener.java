/*
 * Click listener that cancels whichever dialog DialogHelper last showed.
 */
package com.tm.database;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {

	@Override
	public final void onClick(final View view) {

		DialogHelper.cancelDialog();
	}
}
