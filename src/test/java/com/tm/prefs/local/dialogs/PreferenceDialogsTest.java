package com.tm.prefs.local.dialogs;

import static com.tm.prefs.local.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvetix.SpeedTestResult2;
import com.tm.Harness;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.SettingsActivity;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.ResourceIds;
import com.tm.traffic.TrafficRow;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TrafficStatsUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Each dialog of the settings screen, opened from its row, does its work.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceDialogsTest {

    private SettingsActivity settings;

    @Test
    public void eachDialogDoesItsWork() {
        Application app = RuntimeEnvironment.getApplication();
        Harness.startMonitoring();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home-net");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // used data: 100 MB of mobile data go onto the total's mobile side and the usage card's mobile figure
        Dialog d = open("USED_DATA");
        ((EditText) d.findViewById(ResourceIds.mobile_data_used_seekbar_value)).setText("100");
        d.findViewById(ResourceIds.button_ok).performClick();
        boolean booked = false;
        for (Object row : CoreMediator.getInstance().getCells()) {
            booked |= ((TrafficRow) row).getId() == 1 && ((TrafficRow) row).getMobileTotal() == 100L << 20;
        }
        assertTrue(booked);
        assertEquals(100L << 20, TrafficStatsUtil.getTrafficTotals(2, false)[1]);

        // delete data: every checked part is reset, not only the first
        CoreMediator.getInstance().addSpeedTest(new SpeedTestResult2());
        d = open("DELETE_DATA");
        d.findViewById(ResourceIds.dialog_delete_speeds).performClick();
        d.findViewById(ResourceIds.dialog_delete_sms).performClick();
        d.findViewById(ResourceIds.button_ok).performClick();
        assertEquals(0, CoreMediator.getInstance().getSpeedTestResults().length);
        assertEquals(-1, PrefStore.getInt2("PREF_SMSLIMIT_MONTH_REACHED", 0));

        // export: the data usage file is written and handed to a mail app
        d = open("EXPORT_DATA");
        d.findViewById(ResourceIds.export_data).performClick();
        d.findViewById(ResourceIds.button_ok).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File file = new File(app.getFilesDir(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(file.getName().startsWith("traffic_summary") && file.length() > 0);

        // widget style: grey is stored as "1"
        d = open("PREFKEY_WIDGET_STYLE");
        d.findViewById(ResourceIds.widget_grey).performClick();
        d.findViewById(ResourceIds.button_ok).performClick();
        assertEquals("1", PrefStore.getString2("PREFKEY_WIDGET_STYLE", "0"));

        // home location: confirming saves the connected network under the home key only
        d = open("SET_LOCATION_HOME");
        d.findViewById(ResourceIds.button_ok).performClick();
        assertEquals("home-net", CoreMediator.getInstance().getStatsHelper().getHomeName().replace("\"", ""));
        assertEquals(2, PrefStore.getInt2("SET_LOCATION_HOME", 0));
        assertEquals(0, PrefStore.getInt2("SET_LOCATION_WORK", 0));

        // background speed: switching it on shows the style options; a chosen icon size is kept
        d = open("BACKGROUND_SPEED");
        d.findViewById(ResourceIds.enable_speed_notification).performClick();
        assertTrue(PrefStore.isSpeedNotification());
        assertEquals(View.VISIBLE, d.findViewById(ResourceIds.notification_style).getVisibility());
        ((Spinner) d.findViewById(ResourceIds.spinner_notification_icon_size)).setSelection(1);
        Harness.idle(100);
        assertEquals(1, PrefStore.getBgSpeedIconSize());

        // imprint shows and closes
        d = open("IMPRINT");
        d.findViewById(ResourceIds.info_ok).performClick();
        assertFalse(d.isShowing());

        // about: the mail row writes to the support address
        d = open("INFO");
        d.findViewById(ResourceIds.email).performClick();
        mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(com.tm.resources.StringIds.urlsupport), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // website picker: the chosen page reaches the speed test; the last entry edits a custom page
        d = open("KEY_SPEEDTEST_REFERENCEPAGE");
        ((ListView) d.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        assertEquals(1, TmPreferences.getSpeedTestReferencePage());
        d = open("KEY_SPEEDTEST_REFERENCEPAGE");
        ((ListView) d.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(ResourceIds.edit_text)).setText("http://127.0.0.1/page");
        custom.findViewById(ResourceIds.info_ok).performClick();
        assertEquals("http://127.0.0.1/page", TmPreferences.getSpeedTestCustomPage());
        assertEquals(3, TmPreferences.getSpeedTestReferencePage());
    }

    private Dialog open(String key) {
        click(settings, key);
        Harness.idle(10);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(key, d.isShowing());
        return d;
    }
}
