package com.tm.prefs.local.dialogs;

import android.view.View;

import com.tm.prefs.local.PrefStore;

final class SetLocationHomeClearListener
    implements android.view.View.OnClickListener
{
    final SetLocationHomeDialog setLocationHomeDialog;

    SetLocationHomeClearListener(SetLocationHomeDialog setlocationhomedialog)
    {
        setLocationHomeDialog = setlocationhomedialog;
    }

    @Override
	public final void onClick(View view)
    {
        // Clears the home location and updates PrefStore before refreshing the view. The dialog is
        // left open for a new choice.
        setLocationHomeDialog.locationData.clearHome();
        PrefStore.setLocationHome(1);
        setLocationHomeDialog.refreshView();
        setLocationHomeDialog.reloadState();
    }
}
