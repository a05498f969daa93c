package com.tm.prefs.local.dialogs;

import android.view.View;

final class InfoCancelListener
    implements android.view.View.OnClickListener
{
    final InfoDialog infoDialog;

    InfoCancelListener(InfoDialog infodialog)
    {
        infoDialog = infodialog;
    }

    @Override
	public final void onClick(View view)
    {
        // cancel() also fires any registered cancel listener before dismissing. sendSupportEmail
        // runs afterwards with the context.
        infoDialog.dialog.cancel();
        InfoDialog.sendSupportEmail(infoDialog.getContext());
    }
}
