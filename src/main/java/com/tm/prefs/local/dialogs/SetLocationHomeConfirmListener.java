/*
 * Commits the chosen home location on confirm. Wi-Fi info is saved before the location data is
 * committed, and then the home state is written to PrefStore as 2.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

import com.tm.prefs.local.PrefStore;

final class SetLocationHomeConfirmListener
    implements android.view.View.OnClickListener
{
    final SetLocationHomeDialog setLocationHomeDialog;

    SetLocationHomeConfirmListener(SetLocationHomeDialog setlocationhomedialog)
    {
        setLocationHomeDialog = setlocationhomedialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationHomeDialog.saveWifiInfo();
        setLocationHomeDialog.locationData.commit();
        PrefStore.setLocationHome(2);
        setLocationHomeDialog.reloadState();
        // The summary is set after the dialog closes, from the label of the location just
        // committed.
        setLocationHomeDialog.getDialog().dismiss();
        setLocationHomeDialog.setSummary(setLocationHomeDialog.getLocationLabel());
    }
}
