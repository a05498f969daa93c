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
        // Updates locationData and redraws, but neither commits nor dismisses. Confirm or save is
        // still needed.
        setLocationHomeDialog.locationData.update();
        setLocationHomeDialog.refreshView();
        setLocationHomeDialog.reloadState();
    }
}
