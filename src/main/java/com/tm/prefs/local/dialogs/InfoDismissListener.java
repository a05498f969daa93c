/*
 * Closes the info dialog with dismiss(), which, unlike cancel(), does not fire its cancel
 * listener.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class InfoDismissListener
    implements android.view.View.OnClickListener
{
    final InfoDialog infoDialog;

    InfoDismissListener(InfoDialog infodialog)
    {
        infoDialog = infodialog;
    }

    @Override
	public final void onClick(View view)
    {
        infoDialog.dialog.dismiss();
    }
}
