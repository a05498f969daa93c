/*
 * Tap handler for the history list that flips the tapped result between collapsed and expanded,
 * redraws the list and keeps the tapped row selected.
 */
package com.dalvetix;

import android.view.View;
import android.widget.AdapterView;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
    final HistoryActivity activity;
    
    HistoryItemClickListener(final HistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        ((SpeedTestResult2)this.activity.adapter.getItem(n)).toggleFlagged();
        this.activity.adapter.notifyDataSetChanged();
        // Selecting the tapped position keeps that row in view after the redraw, since expanding
        // changes its height.
        this.activity.listView.setSelection(n);
    }
}
