/*
 * Commits the chosen work location on confirm. Wi-Fi info is saved first, then the location data
 * is committed, and the work state is written to PrefStore as 2.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

import com.tm.prefs.local.PrefStore;

final class SetLocationWorkConfirmListener
    implements android.view.View.OnClickListener
{
    final SetLocationWorkDialog setLocationWorkDialog;

    SetLocationWorkConfirmListener(SetLocationWorkDialog setlocationworkdialog)
    {
        setLocationWorkDialog = setlocationworkdialog;
    }

    @Override
	public final void onClick(View view)
    {
        setLocationWorkDialog.saveWifiInfo();
        setLocationWorkDialog.locationData.commit();
        PrefStore.setLocationWork(2);
        setLocationWorkDialog.reloadState();
        setLocationWorkDialog.getDialog().dismiss();
        // The summary is updated only after dismissal, using the label of the work location just
        // committed.
        setLocationWorkDialog.setSummary(setLocationWorkDialog.getLocationLabel());
    }
}
