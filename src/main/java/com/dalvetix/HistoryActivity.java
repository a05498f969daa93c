package com.dalvetix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;

/**
 * Lists the stored speed test results, newest first. A tap on a row shows or hides its details.
 * Started with the extras "time" (a result's timestamp) and "toogle" true, the list scrolls to
 * that result and opens it.
 */
public class HistoryActivity extends Activity {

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
