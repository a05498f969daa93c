/*
 * Closes only the AlertDialog given at construction. The website list dialog behind it stays open,
 * and no custom page is saved.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.view.View;

final class WebsiteCancelListener
    implements android.view.View.OnClickListener
{
    final AlertDialog dialog;
    final ListPreferenceDialogWebsite websiteDialog;

    WebsiteCancelListener(ListPreferenceDialogWebsite listpreferencedialogwebsite, AlertDialog alertdialog)
    {
        websiteDialog = listpreferencedialogwebsite;
        dialog = alertdialog;
    }

    @Override
	public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
