/*
 * Closes the home-location dialog without saving or clearing anything, so the location data,
 * PrefStore state and summary are left untouched here.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class SetLocationHomeDismissListener
    implements android.view.View.OnClickListener
{
    final SetLocationHomeDialog setLocationHomeDialog;

    SetLocationHomeDismissListener(SetLocationHomeDialog setlocationhomedialog)
    {
        setLocationHomeDialog = setlocationhomedialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationHomeDialog.getDialog().dismiss();
    }
}
