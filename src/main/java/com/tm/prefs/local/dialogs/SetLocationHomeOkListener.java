/*
 * Resets the home location's stored cells from inside the open dialog, without committing anything
 * or writing PrefStore.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class SetLocationHomeOkListener
    implements android.view.View.OnClickListener
{
    final SetLocationHomeDialog setLocationHomeDialog;

    SetLocationHomeOkListener(SetLocationHomeDialog setlocationhomedialog)
    {
        setLocationHomeDialog = setlocationhomedialog;
    }

    @Override
	public final void onClick(View view)
    {
        // Forgets the learned home cells and redraws; the dialog stays open.
        setLocationHomeDialog.locationData.clearHomeCells();
        setLocationHomeDialog.refreshView();
        // reloadState follows refreshView, the same order the clear listener uses.
        setLocationHomeDialog.reloadState();
    }
}
