package com.tm.prefs.local;

import static com.tm.prefs.local.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceGroup;
import android.widget.EditText;

import com.tm.Harness;
import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.prefs.local.wizard.SetupWizardTest;
import com.tm.resources.ResourceIds;
import com.zalrerix.monitoring.CoreMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The codes of the configuration, typed into the wizard's voice fields, switch the
 * engineering and friendly-user screens of the settings on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SetupWizardTest.RealTabHost.class, SetupWizardTest.RealTabSpec.class })
public class HiddenModesTest {

    private ActivityController<SettingsActivity> settings;

    @Test
    public void codesSwitchTheScreens() {
        CoreMediator.getConfig().setValue("core.flag.tmplus", true);
        Harness.startMonitoring();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(0, count("PREFKEY_ENGINEERING_CATEGORY"));

        int[] eng = CoreMediator.getConfig().getEngModeCode();
        int[] fu = CoreMediator.getConfig().getFuModeCode();
        typeInWizard(eng);
        assertTrue(count("PREFKEY_ENGINEERING_CATEGORY") >= 2);
        typeInWizard(fu);
        assertEquals(2, count("PREFKEY_FRIENDLYUSERMODE_CATEGORY"));
        typeInWizard(eng);
        assertEquals(0, count("PREFKEY_ENGINEERING_CATEGORY"));
    }

    /** Opens the wizard from the settings, types the pair into the extended voice fields, finishes. */
    private void typeInWizard(int[] code) {
        click(settings.get(), "SETUP_WIZZARD");
        ActivityController<SetupWizardActivity> run = Robolectric.buildActivity(SetupWizardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settings.pause();
        SetupWizardActivity wizard = run.setup().get();
        Harness.idle(100);
        wizard.findViewById(ResourceIds.btn_right).performClick();
        Harness.idle(100);
        if (wizard.findViewById(ResourceIds.edittext_takt_1) == null) {
            wizard.findViewById(ResourceIds.btn_left).performClick();
            Harness.idle(100);
        }
        ((EditText) wizard.findViewById(ResourceIds.edittext_takt_1)).setText(String.valueOf(code[0]));
        ((EditText) wizard.findViewById(ResourceIds.edittext_takt_2)).setText(String.valueOf(code[1]));
        wizard.findViewById(ResourceIds.btn_right).performClick();
        wizard.findViewById(ResourceIds.btn_right).performClick();
        run.pause();
        settings.resume();
        run.stop().destroy();
        Harness.idle(100);
    }

    private int count(String key) {
        return ((PreferenceGroup) settings.get().findPreference(key)).getPreferenceCount();
    }
}
