/*
 * Stores the text field's content as the custom speed-test page, then closes both the inner
 * AlertDialog and the website list dialog behind it.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tm.prefs.local.TmPreferences;

final class WebsiteSaveListener
    implements android.view.View.OnClickListener
{
    final AlertDialog dialog;
    final EditText textField;
    final ListPreferenceDialogWebsite websiteDialog;

    WebsiteSaveListener(ListPreferenceDialogWebsite listpreferencedialogwebsite, EditText edittext, AlertDialog alertdialog)
    {
        websiteDialog = listpreferencedialogwebsite;
        textField = edittext;
        dialog = alertdialog;
    }

    @Override
	public final void onClick(View view)
    {
        // The text is stored exactly as entered, with no trimming or validation, and it is read
        // before either dialog is dismissed.
        TmPreferences.setSpeedTestCustomPage(textField.getText().toString());
        dialog.dismiss();
        websiteDialog.dialog.dismiss();
    }
}
