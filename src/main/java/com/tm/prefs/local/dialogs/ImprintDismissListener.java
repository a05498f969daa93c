/*
 * Closes the imprint dialog on click. There is no null check, so the dialog field must be set
 * before any click.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class ImprintDismissListener
    implements android.view.View.OnClickListener
{
    final ImprintDialog imprintDialog;

    ImprintDismissListener(ImprintDialog imprintdialog)
    {
        imprintDialog = imprintdialog;
    }

    @Override
	public final void onClick(View view)
    {
        imprintDialog.dialog.dismiss();
    }
}
