/*
 * Closes the website list dialog itself through its dialog field, as opposed to the inner
 * AlertDialog held by the cancel and save listeners.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class WebsiteDismissListener
    implements android.view.View.OnClickListener
{
    final ListPreferenceDialogWebsite websiteDialog;

    WebsiteDismissListener(ListPreferenceDialogWebsite listpreferencedialogwebsite)
    {
        websiteDialog = listpreferencedialogwebsite;
    }

    @Override
	public final void onClick(View view)
    {
        websiteDialog.dialog.dismiss();
    }
}
