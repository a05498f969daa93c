package com.dalvetix;

import android.view.View;

import com.tm.database.DialogHelper;

/**
 * Click handler that only dismisses the dialog shown through DialogHelper; the stored activity is
 * never read.
 */
final class MapResetListener implements View.OnClickListener
{
    final HistoryMapActivity activity;
    
    MapResetListener(final HistoryMapActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        DialogHelper.dismissDialog();
    }
}
