package com.tm.database;

import com.zalrerix.monitoring.MonitorListener;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;

/**
 * Updates the local preferences on monitor events.
 */
public final class SettingsCallback implements MonitorListener
{
    /**
     * Both events set What's New to show again; resetSettings also resets the connect test and the
     * traffic aggregation.
     */
    @Override
    public final void resetSettings()
    {
        // show the what's new information again
        TmPreferences.setShowWhatsNew(true);

        PrefStore.setConnectTest();

        PrefStore.setTrafficAggregation("0");
    }

    @Override
    public final void enableSpeedTest()
    {
        // show what's new dialog
        TmPreferences.setShowWhatsNew(true);
        // trigger the wizard
        TmPreferences.setWizardShow(true);
    }
}
