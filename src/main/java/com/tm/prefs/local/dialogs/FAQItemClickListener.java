/*
 * Toggles the clicked FAQ entry between expanded and collapsed.
 */
package com.tm.prefs.local.dialogs;

import android.view.View;
import android.widget.AdapterView;

final class FAQItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final FAQDialog faqDialog;

    FAQItemClickListener(FAQDialog faqdialog)
    {
        faqDialog = faqdialog;
    }

    @Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        FAQItem faqitem = (FAQItem)faqDialog.adapter.getItem(i);
        faqitem.toggleExpanded();
        // The row is redrawn only after this notification, when getView reads the flipped flag.
        // Changing the flag alone leaves the old row shown.
        faqDialog.adapter.notifyDataSetChanged();
    }
}
