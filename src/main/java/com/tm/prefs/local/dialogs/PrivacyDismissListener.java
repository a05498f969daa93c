/*
 * Closes the privacy dialog on click, and skips the call while its dialog field is still null, so
 * an early click does not throw.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;

final class PrivacyDismissListener
    implements android.view.View.OnClickListener
{
    final PrivacyDialog privacyDialog;

    PrivacyDismissListener(PrivacyDialog privacydialog)
    {
        privacyDialog = privacydialog;
    }

    @Override
	public final void onClick(View view)
    {
        if(privacyDialog.dialog != null)
            privacyDialog.dialog.dismiss();
    }
}
