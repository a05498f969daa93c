/*
 * Closes the home dialog after reloadState and shows the current location label as the summary.
 * Unlike the confirm listener, it neither commits location data nor writes PrefStore.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class SetLocationHomeSaveListener
    implements android.view.View.OnClickListener
{
    final SetLocationHomeDialog setLocationHomeDialog;

    SetLocationHomeSaveListener(SetLocationHomeDialog setlocationhomedialog)
    {
        setLocationHomeDialog = setlocationhomedialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationHomeDialog.reloadState();
        setLocationHomeDialog.getDialog().dismiss();
        setLocationHomeDialog.setSummary(setLocationHomeDialog.getLocationLabel());
    }
}
