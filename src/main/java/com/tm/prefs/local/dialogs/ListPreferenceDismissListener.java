/*
 * Dismisses the list preference dialog on click. The dialog field is read at click time, so it
 * must be non-null by then.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class ListPreferenceDismissListener
    implements android.view.View.OnClickListener
{
    final ListPreferenceDialog listPreferenceDialog;

    ListPreferenceDismissListener(ListPreferenceDialog listpreferencedialog)
    {
        listPreferenceDialog = listpreferencedialog;
    }

    @Override
	public final void onClick(View view)
    {
        listPreferenceDialog.dialog.dismiss();
    }
}
