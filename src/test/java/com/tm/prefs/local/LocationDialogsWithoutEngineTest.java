package com.tm.prefs.local;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.tm.Harness;
import com.tm.resources.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home and work location dialogs of the settings screen, saved while the monitoring service
 * does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDialogsWithoutEngineTest {

    @Test
    public void locationDialogsSaveAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        for (SettingsTarget target : new SettingsTarget[] { SettingsTarget.LOC_HOME, SettingsTarget.LOC_WORK }) {
            Intent intent = new Intent(app, SettingsActivity.class).putExtra("preference", target.ordinal());
            Robolectric.buildActivity(SettingsActivity.class, intent).setup();
            Harness.idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(ResourceIds.button_ok).performClick();
            assertFalse(target.name(), d.isShowing());
        }
    }
}
