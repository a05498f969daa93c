/*
 * Closes the work dialog after reloadState and shows the current location label as the summary.
 * Unlike the confirm listener, it neither commits location data nor writes PrefStore.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class SetLocationWorkSaveListener
    implements android.view.View.OnClickListener
{
    final SetLocationWorkDialog setLocationWorkDialog;

    SetLocationWorkSaveListener(SetLocationWorkDialog setlocationworkdialog)
    {
        setLocationWorkDialog = setlocationworkdialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationWorkDialog.reloadState();
        setLocationWorkDialog.getDialog().dismiss();
        setLocationWorkDialog.setSummary(setLocationWorkDialog.getLocationLabel());
    }
}
