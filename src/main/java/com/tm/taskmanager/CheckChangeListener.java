/*
 * Copies the checkbox state into the selected flag of the item tagged on the checkbox, which
 * onClickStop and onClickDelete later read; it fires for user taps and for setChecked calls from
 * getView alike.
 */
package com.tm.taskmanager;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final AppProcessAdapter adapter;
    final ViewHolder holder;

    CheckChangeListener(final AppProcessAdapter adapter, final ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton cb, final boolean isChecked) {
        final AppProcessInfo o = (AppProcessInfo)holder.checkBox.getTag();
        o.selected = cb.isChecked();
    }
    
}
