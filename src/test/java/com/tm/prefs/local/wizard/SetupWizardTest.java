package com.tm.prefs.local.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;

import com.tm.Harness;
import com.tm.prefs.local.PrefStore;
import com.tm.resources.ResourceIds;
import com.tm.usage.UsageLimitManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The wizard's billing period, limit and alarm are stored as the limit checks read them,
 * and a second run shows and keeps what the first stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SetupWizardTest.RealTabHost.class, SetupWizardTest.RealTabSpec.class })
public class SetupWizardTest {

    /** Robolectric's own TabHost shadow puts the tabs beside the tab widget; these run the real ones. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void savesWhatTheLimitChecksRead() {
        Harness.startMonitoring();

        // weekly from Monday, 500 MB, warning at 80 %
        ActivityController<SetupWizardActivity> run = Robolectric.buildActivity(SetupWizardActivity.class).setup();
        SetupWizardActivity wizard = run.get();
        Harness.idle(100);
        ((Spinner) wizard.findViewById(ResourceIds.spinner_limit_period)).setSelection(1);
        Harness.idle(100);
        ((Spinner) wizard.findViewById(ResourceIds.spinner_limit_startday)).setSelection(1);
        Harness.idle(100);
        wizard.findViewById(ResourceIds.btn_right).performClick();
        Harness.idle(100);
        ((EditText) wizard.findViewById(ResourceIds.edittext_data)).setText("500");
        wizard.findViewById(ResourceIds.btn_unit_megabyte).performClick();
        wizard.findViewById(ResourceIds.btn_right).performClick();
        Harness.idle(100);
        wizard.findViewById(ResourceIds.checkbox_warning).performClick();
        SeekBar percent = (SeekBar) wizard.findViewById(ResourceIds.seekbar_limit);
        shadowOf(percent).getOnSeekBarChangeListener().onProgressChanged(percent, 80, true);
        wizard.findViewById(ResourceIds.btn_right).performClick();
        run.pause().stop().destroy();

        assertTrue(PrefStore.getBoolean2("PREF_TRAFFICLIMIT_WEEK_ENABLED", false));
        assertEquals(500L << 20, PrefStore.getLong2("PREF_TRAFFICLIMIT_WEEK", 0));
        // the week start is read 0-based: +1 gives Calendar's day of the week
        assertEquals(Calendar.MONDAY, PrefStore.getInt2("PREF_STARTDAY_WEEK", -1) + 1);
        assertTrue(PrefStore.getBoolean2("KEY_PRIOR_WARNING_LIMIT_DATA_ENABLED", false));
        assertEquals(80, PrefStore.getInt2("KEY_PRIOR_WARNING_LIMIT_DATA", 0));

        // the usage screen reloads the limits; a second run shows Monday and keeps it
        UsageLimitManager.getInstance().refresh();
        run = Robolectric.buildActivity(SetupWizardActivity.class).setup();
        Harness.idle(100);
        assertEquals(1, ((Spinner) run.get().findViewById(ResourceIds.spinner_limit_startday)).getSelectedItemPosition());
        run.pause().stop().destroy();
        assertEquals(Calendar.MONDAY, PrefStore.getInt2("PREF_STARTDAY_WEEK", -1) + 1);
        assertEquals(500L << 20, PrefStore.getLong2("PREF_TRAFFICLIMIT_WEEK", 0));
    }
}
