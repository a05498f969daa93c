/*
 * Runnable that calls setSelection on the activity with the position given at construction,
 * whenever a thread runs it.
 */
package com.tm.apps;

final class ListSelector implements Runnable 
{
    final AppDetailsActivity activity;
    final int position;

    ListSelector(AppDetailsActivity well, int i)
    {
        super();
        this.activity = well;
        this.position = i;
    }

    @Override
    public final void run()
    {
        activity.setSelection(position);
    }
}
