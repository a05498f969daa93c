package com.tm.prefs.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.tm.Harness;
import com.tm.prefs.local.dialogs.SetLocationHomeDialog;
import com.tm.prefs.local.dialogs.SetLocationWorkDialog;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen holds the keys the code reads in both editions and opens at the
 * target its intent names; the rows that lead elsewhere start their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void loadsBothEditionsAndOpensAtTheTarget() {
        Harness.startMonitoring();
        Application app = RuntimeEnvironment.getApplication();

        // the usage screen opens the work location of the normal edition
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("preference", SettingsTarget.LOC_WORK.ordinal());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Harness.idle(100);
        SetLocationWorkDialog work = (SetLocationWorkDialog) settings.findPreference("SET_LOCATION_WORK");
        assertTrue(work.getDialog().isShowing());
        assertSame(work, settings.getListView().getSelectedItem());
        for (String key : new String[] { "SETUP_WIZZARD", "USED_DATA", "BACKGROUND_SPEED", "PREFKEY_WIDGET_STYLE",
                "KEY_SPEEDTEST_REFERENCEPAGE", "KEY_FEEDBACK_ENABLED", "EXPORT_DATA", "DELETE_DATA", "FAQ", "PRIVACY",
                "IMPRINT", "INFO" }) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertNull(settings.findPreference("PREFKEY_ENGINEERING_CATEGORY"));

        // rate this app opens the store page, the community row its page, translators a mail
        click(settings, "RATE_THIS_APP");
        assertEquals("market://details?id=com.tm", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(TmPreferences.isRatingDone());
        click(settings, "COMMUNITY");
        assertEquals(settings.getString(com.tm.resources.StringIds.urlGooglePlusCommunityTM),
                shadowOf(app).getNextStartedActivity().getDataString());
        click(settings, "TRANSLATORS");
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        click(settings, "SETUP_WIZZARD");
        assertEquals(com.tm.prefs.local.wizard.SetupWizardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // TM+ edition, opened at the home location
        CoreMediator.getConfig().setValue("core.flag.tmplus", true);
        intent.putExtra("preference", SettingsTarget.LOC_HOME.ordinal());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Harness.idle(100);
        SetLocationHomeDialog home = (SetLocationHomeDialog) settings.findPreference("SET_LOCATION_HOME");
        assertTrue(home.getDialog().isShowing());
        assertSame(home, settings.getListView().getSelectedItem());
        for (String key : new String[] { "PREFKEY_ENGINEERING_CATEGORY", "PREFKEY_FRIENDLYUSERMODE_CATEGORY", "FAQ" }) {
            assertNotNull(key, settings.findPreference(key));
        }
    }

    /** Clicks the row of the preference as the user does. */
    public static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        Preference pref = settings.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == pref) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}
