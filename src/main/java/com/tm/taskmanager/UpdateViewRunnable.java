/*
 * UI-thread step after each load: it swaps the adapter's rows for the new process list, dismisses
 * the progress dialog and writes the free-memory header.
 */
package com.tm.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

final class UpdateViewRunnable implements Runnable {

    final TaskManagerActivity activity;

    UpdateViewRunnable(final TaskManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // An empty or missing result keeps the rows already shown. Icons of the outgoing items are
        // detached before clear, so they keep no reference to recycled views.
        if (activity.processes != null && activity.processes.size() > 0) {
            activity.adapter.notifyDataSetChanged();
            for (Object aai : activity.adapter.items) {
                AppProcessInfo c = (AppProcessInfo)aai;
                if (c.icon != null) {
                    c.icon.setCallback(null);
                }
            }
            activity.adapter.clear();
            for (int i = 0; i < activity.processes.size(); i++) {
                activity.adapter.add(activity.processes.get(i));
            }
        }
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.adapter.notifyDataSetChanged();
        final TextView tv = (TextView) activity
                .findViewById(ResourceIds.tv_lv_general_header_left_2);
        try {
            ActivityManager mngr = (ActivityManager) activity.getBaseContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            mngr.getMemoryInfo(memInfo);
            // availMem is in bytes and is divided by 1,048,576 in integer math before rounding, so
            // 1,610,612,736 bytes shows as 1536 MB, with any remainder dropped.
            tv.setText(activity.getResources().getString(StringIds.radioopt_free_mem)
                    + ": "
                    + String.valueOf(Math
                            .round((double) (memInfo.availMem / (1024 * 1024))))
                    + " " + activity.getString(StringIds.radioopt_speedo_history_unit_mb));
        } catch (Exception ex) {
            // Fallback header built from the loaded totals; for example 307,200 kB shows as 300
            // MB.
            tv.setText(String.valueOf(activity.processCount)
                    + " Tasks, "
                    + String.valueOf(activity.totalMemoryKb / 1024)
                    + " "
                    + activity.getString(StringIds.radioopt_speedo_history_unit_mb));
        }
    }
}
