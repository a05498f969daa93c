/*
 * Closes the FAQ dialog on click, and does nothing when getDialog() returns null.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class FAQDismissListener
    implements android.view.View.OnClickListener
{
    final FAQDialog faqDialog;

    FAQDismissListener(FAQDialog faqdialog)
    {
        faqDialog = faqdialog;
    }

    @Override
	public final void onClick(View view)
    {
        if(faqDialog.getDialog() != null)
            faqDialog.getDialog().dismiss();
    }
}
