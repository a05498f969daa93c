/*
 * Closes the work-location dialog without saving or clearing anything, so the location data,
 * PrefStore state and summary are left as they were.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class SetLocationWorkDismissListener
    implements android.view.View.OnClickListener
{
    final SetLocationWorkDialog setLocationWorkDialog;

    SetLocationWorkDismissListener(SetLocationWorkDialog setlocationworkdialog)
    {
        setLocationWorkDialog = setlocationworkdialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationWorkDialog.getDialog().dismiss();
    }
}
