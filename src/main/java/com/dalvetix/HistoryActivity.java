package com.dalvetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tm.R;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;

/**
 * Lists the stored speed test results, newest first. A tap on a row shows or hides its details,
 * a long tap offers to delete that result. Started with the extras "time" (a result's timestamp)
 * and "toogle" true, the list scrolls to that result and opens it. The bar exports the history by
 * e-mail, clears it, or opens the map of the results.
 */
public class HistoryActivity extends Activity implements AdapterView.OnItemLongClickListener {

    HistoryListAdapter adapter;

    ListView listView;

    /**
     * The row HistoryScrollTask scrolls to and opens.
     */
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_speed_test_history);

        listView = (ListView) findViewById(ResourceIds.list);
        adapter = new HistoryListAdapter(this, LayoutIds.elem_speedtest_history_entry);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
        listView.setOnItemLongClickListener(this);
        refreshList();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("toogle", false)) {
            long time = extras.getLong("time");
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((SpeedTestResult2) adapter.getItem(i)).getTimestamp() == time) {
                    position = i;
                    listView.post(new HistoryScrollTask(this));
                    break;
                }
            }
        }
    }

    /**
     * Back from the map, where results may have been deleted, the list is read again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        listView.post(new HistoryRefreshTask(this));
    }

    /**
     * Asks before deleting the long-tapped result.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int row, long id) {
        DialogOptions options = new DialogOptions();
        options.setTitle(getString(StringIds.radioopt_general_warning_hint));
        options.setMessage(getString(StringIds.radioopt_speedo_history_clear_confirm));
        options.setPositiveListener(new HistoryDeleteListener(this, (SpeedTestResult2) adapter.getItem(row)));
        options.setCancelListener(DialogHelper.createDismissListener());
        DialogHelper.showDialog(this, options);
        return true;
    }

    /**
     * Export button: mails the stored results as a text file.
     */
    public void onClickExport(View button) {
        HistoryExporter.exportHistory(this, CoreMediator.getInstance().getSpeedTestResults());
    }

    /**
     * Delete button: asks before clearing the whole history.
     */
    public void onClickDelete(View button) {
        DialogOptions options = new DialogOptions();
        options.setTitle(getString(StringIds.radioopt_general_warning_hint));
        options.setMessage(getString(R.string.radioopt_speedo_history_clear_all_confirm));
        options.setPositiveListener(new HistoryClearListener(this));
        options.setCancelListener(DialogHelper.createDismissListener());
        DialogHelper.showDialog(this, options);
    }

    /**
     * Map button: shows the stored results on the map.
     */
    public void onClickMap(View button) {
        startActivity(new Intent(getApplicationContext(), HistoryMapActivity.class));
    }

    /**
     * Reloads the stored results into the list.
     */
    final void refreshList() {
        adapter.clear();
        for (SpeedTestResult2 result : CoreMediator.getInstance().getSpeedTestResults()) {
            adapter.add(result);
        }
        adapter.notifyDataSetChanged();
    }
}
