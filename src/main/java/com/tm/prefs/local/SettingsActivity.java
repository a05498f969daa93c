/*
 * Builds and runs the settings screen. onCreate inflates preference resources chosen by
 * configuration flags and wires click listeners to fixed keys. When the activity is started with a
 * "preference" extra, it also opens a location dialog and scrolls to a target row. Two stores are
 * watched: prefs from PrefStore and defaultPrefs from TmPreferences, and the activity listens to
 * both only between onResume and onPause. Each change refreshes dialog summaries, handles the
 * speed notification and the mode toggle codes, then passes the key to the PreferenceGroupManager,
 * which exists only in the tmplus engineering build.
 */
package com.tm.prefs.local;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.chart.TabBarController;
import com.tm.database.AppHelper;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.dialogs.SetLocationHomeDialog;
import com.tm.prefs.local.dialogs.SetLocationWorkDialog;
import com.tm.prefs.local.dialogs.TMDialogPreference;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.XmlIds;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences prefs;
    SharedPreferences defaultPrefs;
    ListView listView;
    /**
     * Null unless onCreate added the engineering and friendly user groups; the change handler
     * checks for null before using it.
     */
    PreferenceGroupManager prefsController;
    /**
     * Fetched in each onResume before the listeners are registered, so it is set whenever
     * onSharedPreferenceChanged can run.
     */
    private TabBarController monitor;

    /**
     * Walks PreferenceCategory children recursively and re-applies each TMDialogPreference's own
     * summary; other preference types, nested screens included, are left unchanged.
     */
    private void refreshSummaries(Preference pref) {
        if (pref instanceof PreferenceCategory) {
            final PreferenceCategory cat = (PreferenceCategory) pref;
            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                refreshSummaries(cat.getPreference(i));
            }
        } else if (pref instanceof TMDialogPreference) {
            ((TMDialogPreference) pref).setSummary(((TMDialogPreference) pref).getSummary());
        }
    }

    /**
     * Show toast
     */
    private void showToast(String string, int i) {
        String text = "";
        // Zero means the mode was turned on; any other value means it was turned off.
        if (i == 0) {
            text = "enabled";
        } else {
            text = "disabled";
        }
        Toast.makeText(this, string + " " + text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(LayoutIds.activity_settings);

        //Add version into the settings page
        TextView version = (TextView) findViewById(ResourceIds.versionInfo);
        String versionNo = AppHelper.getVersionName();
        version.setText("v " + versionNo);

        listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        prefs = PrefStore.getPreferences();
        defaultPrefs = TmPreferences.getPrefs();
        // take over modes that are activated by the configuration
        final ConfigStore cfg = CoreMediator.getConfig();
        // Modes forced on by the configuration are stored before the group manager reads them
        // below.
        if (cfg.getBoolean("core.flag.engmode.active", false)) {
          PrefStore.setEngineeringMode(1);
        }

        if (cfg.getBoolean("core.flag.fumode.active", false)) {
          PrefStore.setFriendlyUserMode(1);
        }


        PreferenceManager pm = getPreferenceManager();
        // The file name is set before addPreferencesFromResource so the inflated preferences read
        // and write that store; mode 0 is Context.MODE_PRIVATE.
        pm.setSharedPreferencesName(CoreMediator.getConfig().getLocalPrefsName());
        pm.setSharedPreferencesMode(0);


        // now classic android settings preferences
        boolean tmplus = CoreMediator.getConfig().getBoolean("core.flag.tmplus", false);

        // The first resource depends on tmplus; the general and info lists are then appended in
        // that fixed order.
        int listId =
                tmplus ? XmlIds.preferences_tmplus_61 : XmlIds.preferences_tm_61;
        addPreferencesFromResource(listId);

        listId = XmlIds.preferences_general_tm_61;
        addPreferencesFromResource(listId);
        listId = XmlIds.preferences_info_tm_61;
        addPreferencesFromResource(listId);


        // Both flags are needed for these groups, and the manager is created only after inflation
        // because its constructor looks up their preferences.
        if (tmplus && CoreMediator.getConfig().getBoolean("core.flag.engmode", false)) {
            addPreferencesFromResource(XmlIds.preferences_engineering);
            addPreferencesFromResource(XmlIds.preferences_friendly_user);
            prefsController = new PreferenceGroupManager(this);
            prefsController.updateEngineeringCategory();
            prefsController.updateFriendlyUserCategory();
        }
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
          refreshSummaries(getPreferenceScreen().getPreference(i));
        }
        // The result of each of these lookups is used directly, so these keys are expected in
        // every inflated variant.
        final PreferenceScreen setupWizard = (PreferenceScreen) this.getPreferenceScreen().findPreference("SETUP_WIZZARD");
        setupWizard.setOnPreferenceClickListener(new SetupWizardClickListener(this));

        final PreferenceScreen whatsnew = (PreferenceScreen) this.getPreferenceScreen().findPreference("WHATS_NEW_DIALOG");
        whatsnew.setOnPreferenceClickListener(new WhatsNewClickListener(this, this));

        getPreferenceScreen().findPreference("RATE_THIS_APP").setOnPreferenceClickListener(new RateAppClickListener(this));
        getPreferenceScreen().findPreference("COMMUNITY").setOnPreferenceClickListener(new CommunityClickListener(this));
        getPreferenceScreen().findPreference("TRANSLATORS").setOnPreferenceClickListener(new SupportMailClickListener(this));

        //launch specific Setting-group if launched by intent-extra "preference"
        if (getIntent().hasExtra("preference")) {
            // The extra holds a SettingsTarget ordinal. The row index equals the ordinal with
            // tmplus and is two less without it; for example, LOC_HOME (ordinal 3) scrolls to row
            // 3 with tmplus and to row 1 otherwise.
            final SettingsTarget target = SettingsTarget.copyValues()[getIntent().getExtras().getInt("preference", -1)];
            int index = 0;
            if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
                index = target.ordinal();
            } else {
                index = target.ordinal() - 2;
            }

            // Only the two location targets open a dialog; the other targets only scroll.
            switch (target) {
                case LOC_HOME:
                    final SetLocationHomeDialog homeLocPref =
                            (SetLocationHomeDialog) getPreferenceScreen().findPreference("SET_LOCATION_HOME");
                    homeLocPref.showDialog(null);
                    break;

                case LOC_WORK:
                    final SetLocationWorkDialog workLocPref =
                            (SetLocationWorkDialog) getPreferenceScreen().findPreference("SET_LOCATION_WORK");
                    workLocPref.showDialog(null);
                    break;
            }

            final int prefIndex = index;
            // The scroll is posted to the list, so it runs after onCreate returns.
            listView.post(new ScrollToPreference(this, prefIndex));
        }

    }

    /*
     * @see android.preference.PreferenceActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already unregistered both listeners; unregistering a listener that is not
        // registered has no effect.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
     * @see android.preference.PreferenceActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitor = TabBarController.getInstance(this);
        monitor.setup();
        // Listeners are attached only while the activity is resumed, so changes made while paused
        // are not handled; the summaries are refreshed just below instead.
        prefs.registerOnSharedPreferenceChangeListener(this);
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            refreshSummaries(getPreferenceScreen().getPreference(i));
        }
    }

    /**
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     *      java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String key) {
        // Every change to either store refreshes all dialog summaries before the key-specific
        // handling runs.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            refreshSummaries(getPreferenceScreen().getPreference(i));
        }

        if (key.equals("KEY_SPEED_NOTIFICATION")) {
            // Turning the notification on calls showSpeed with 0 and then with 1; turning it off
            // cancels it.
            boolean flag = PrefStore.isSpeedNotification();
            SpeedNotification speedNotification = SpeedNotification.getShared(this);
            if (flag) {
                speedNotification.showSpeed(null, 0);
                speedNotification.showSpeed(null, 1);
            } else {
                speedNotification.cancel();
            }
        }
        if (key.equals("KEY_TAKT_NEXT")) {
            final int keyFirst = PrefStore.getTaktFirst();
            final int keyNext = PrefStore.getTaktNext();
            final ConfigStore cfg = CoreMediator.getConfig();
            if (cfg != null) {
                final int[] engOn = cfg.getEngModeCode();
                final int[] fuOn = cfg.getFuModeCode();
                // When the stored first and next values match the configured engineering code, the
                // mode flips; for example, with a code of {a, b}, storing first a and next b
                // toggles it. Turning the mode on also requires core.flag.engmode, so without that
                // flag a match can only switch the mode off.
                if (keyFirst == engOn[0] && keyNext == engOn[1]) {
                    if (cfg.getBoolean("core.flag.engmode", false)
                            && PrefStore.getEngineeringMode() == 0) {
                        showToast("Engineeringmode", 0);
                        PrefStore.setEngineeringMode(1);
                    } else {
                        showToast("Engineeringmode", 1);
                        PrefStore.setEngineeringMode(0);
                    }
                } else if (keyFirst == fuOn[0] && keyNext == fuOn[1]) {
                    // Friendly user mode flips on a match without any configuration check.
                    if (PrefStore.getFriendlyUserMode() == 0) {
                        showToast("Friendly user mode", 0);
                        PrefStore.setFriendlyUserMode(1);
                    } else {
                        showToast("Friendly user mode", 1);
                        PrefStore.setFriendlyUserMode(0);
                    }
                }
            }
        }
        if (prefsController != null) {
            // Only the tmplus engineering build has a manager; it receives the same key after the
            // handling above.
            prefsController.onSettingChanged(key, monitor);

        }
    }
}
