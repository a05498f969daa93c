/*
 * Caches a row's child views so getView binds recycled rows without looking them up again. The
 * details table uses GONE when hidden, so a collapsed row takes no space, and a row without a
 * table is left as is.
 */
package com.tm.taskmanager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

final class ViewHolder {
    protected ImageView icon;
    protected TextView name;
    protected TextView size;
    protected CheckBox checkBox;
    protected TableLayout table;
    protected TextView typeCell;
    protected TextView userIdCell;
    protected TextView packageCell;

    final AppProcessAdapter adapter;

    ViewHolder(final AppProcessAdapter adapter) {
        this.adapter = adapter;
    }

    protected final void setDetailsVisible(final boolean visible) {
        if (table != null) {
            if (visible) {
                table.setVisibility(View.VISIBLE);
            } else {
                table.setVisibility(View.GONE);
            }
        }
    }
    
}
