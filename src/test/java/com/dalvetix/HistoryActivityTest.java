package com.dalvetix;

import static com.dalvetix.StoredTests.store;
import static com.dalvetix.StoredTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.tm.Harness;
import com.tm.R;
import com.tm.database.DialogHelper;
import com.zalrerix.monitoring.CoreMediator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The speed test's history button opens the list of stored results, newest first; a tap
 * opens and closes a row's details; export mails the history as a file; clear empties the store.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void historyButtonListsTogglesExportsAndClears() throws Exception {
        store(1700000000000L, "wlan", "HomeNet", 20000, 5000, 25.0, 48.137, 11.575);
        store(1700000600000L, "mobile", "LTE", 8000, 2000, 40.0, 0, 0);
        SpeedTestActivity speed = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        speed.btnHistory.performClick();
        Intent opened = shadowOf(speed).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened).setup().get();
        Harness.idle(100);

        ListView list = history.listView;
        assertEquals(2, list.getChildCount());
        View mobile = list.getChildAt(0);
        View wifi = list.getChildAt(1);
        assertEquals("Mobile - LTE", text(mobile, R.id.network));
        assertEquals("Wi-Fi - HomeNet", text(wifi, R.id.network));
        assertEquals("40 ms", text(mobile, R.id.ping));

        // A tap opens the row's details (location included), a second tap closes them.
        list.performItemClick(wifi, 1, 1);
        Harness.idle(100);
        wifi = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.expanded_history_layout).getVisibility());
        assertEquals("48.137 | 11.575", text(wifi, R.id.map_latlng_txt));
        list.performItemClick(wifi, 1, 1);
        Harness.idle(100);
        assertEquals(View.GONE, list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.expanded_history_layout).getVisibility());

        // Export: a mail with the history file attached, newest first.
        history.findViewById(R.id.radioopt_speedtest_export_iv).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> lines = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), file.getLastPathSegment()).toPath());
        assertEquals(4, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith("Date;Network;Downloadspeed"));
        assertTrue(lines.get(2), lines.get(2).matches("[-\\d :]+;LTE;8000;2000;40\\.0;0;0\\.0;0\\.0;"));
        assertTrue(lines.get(3), lines.get(3).contains(";WLAN;20000;5000;25.0;0;48.137;11.575;"));

        // Clear, after the question: the list and the store are empty.
        history.findViewById(R.id.radioopt_speedtest_delete_iv).performClick();
        AlertDialog question = DialogHelper.getDialog();
        question.findViewById(R.id.button_ok_main).performClick();
        Harness.idle(100);
        assertTrue(!question.isShowing());
        assertEquals(0, history.adapter.getCount());
        assertEquals(0, CoreMediator.getInstance().getSpeedTestResults().length);
    }
}
