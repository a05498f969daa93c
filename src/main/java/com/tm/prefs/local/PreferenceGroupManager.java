/*
 * Shows or hides the engineering and friendly user preference groups of the settings screen, based
 * on configuration flags and stored mode values, and keeps the related stored settings in step.
 * The constructor looks up the five member preferences once and keeps them, so they can be added
 * back after a group has been emptied. SettingsActivity calls both update methods after inflating
 * the group resources, then forwards each changed key to onSettingChanged. That method toggles
 * stored values and reruns the matching update. Both groups must already be on the activity's
 * screen, because every update looks them up by key and casts the result.
 */
package com.tm.prefs.local;

import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.tm.chart.TabBarController;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.LayoutIds;

/**
 * <pre>
 * - removes/adds the engineering and friendly user groups depending on mode
 * - adds the call generator only if the call permission is granted
 * </pre>
 */
final class PreferenceGroupManager {

    /**
     * Kept as a field rather than looked up each time, because a preference removed from its group
     * can no longer be found through the activity.
     */
    Preference domainPref;
    CheckBoxPreference customerCheckPref;
    final SettingsActivity activity;
    Preference netStatsPref;
    Preference autoSpeedPref;
    Preference callGenPref;

    /**
     * Constructor
     */
    public PreferenceGroupManager(SettingsActivity activity) {
        this.activity = activity;
        final String prefKeyCustomerSetDomain = "PREFKEY_CUSTOMER_SET_DOMAIN";
        this.domainPref = this.activity.findPreference(prefKeyCustomerSetDomain);
        final String prefKeyEnterDomain = "PREFKEY_CUSTOMER_ENABLE";
        this.customerCheckPref = (CheckBoxPreference) this.activity.findPreference(prefKeyEnterDomain);
        final String prefSetEnableStats = "PREF_SET_ENABLE_NET_STATS";
        this.netStatsPref = this.activity.findPreference(prefSetEnableStats);
        final String prefSetAutoSpeed = "PREF_SET_ENABLE_AUTO_SPEED";
        this.autoSpeedPref = this.activity.findPreference(prefSetAutoSpeed);
        final String prefSetCallGen = "PREF_SET_ENABLE_CALL_GEN";
        this.callGenPref = this.activity.findPreference(prefSetCallGen);
    }

    /**
     * Update engineering settings
     */
    final void updateEngineeringCategory() {
        // The group is shown only when the configuration allows engineering mode and the stored
        // mode is non-zero; if either condition fails, the disabled branch runs.
        if (CoreMediator.getConfig().getBoolean("core.flag.engmode", false)
                && PrefStore.getEngineeringMode() != 0) { // enabled
            final PreferenceGroup mode = (PreferenceGroup) activity.findPreference("PREFKEY_ENGINEERING_CATEGORY");
            mode.setLayoutResource(LayoutIds.elem_settings_category);
            mode.addPreference(netStatsPref);
            mode.addPreference(autoSpeedPref);

            // The call generator entry is added only when the CALL_PHONE permission is held;
            // without it, the group shows just net stats and auto speed.
            if (NetworkUtils.hasPermission("android.permission.CALL_PHONE")) {
              mode.addPreference(callGenPref);
            }


            final String strEngName = "Engineering";
            mode.setTitle(strEngName);
        } else { // disabled
            final PreferenceGroup mode = (PreferenceGroup) activity.findPreference("PREFKEY_ENGINEERING_CATEGORY");
            // Emptying the group and switching to the empty layout hides it; the three features
            // are then switched off, so none stays active while its switch is out of reach.
            mode.removeAll();
            mode.setTitle("");
            mode.setLayoutResource(LayoutIds.elem_settings_category_empty);
            // make sure the editor is kept synch after the change of the state
            activity.defaultPrefs.unregisterOnSharedPreferenceChangeListener(activity);
            // Each feature is written only when it is currently on; the listener is detached
            // around these writes, so any change they make to defaultPrefs is not delivered back
            // to the activity.
            if (TmPreferences.isEnableNetStats()) {
                TmPreferences.setEnableNetStats(false);
            }
            if (TmPreferences.isEnableCallGen()) {
                TmPreferences.setEnableCallGen(false);
            }
            if (TmPreferences.isEnableAutoSpeed()) {
                TmPreferences.setEnableAutoSpeed(false);
            }
            activity.defaultPrefs.registerOnSharedPreferenceChangeListener(activity);
        }
    }

    /**
     * Update Friendly User settings
     */
    final void updateFriendlyUserCategory() {
        if (CoreMediator.getConfig().getBoolean("core.flag.fumode", false)
                && PrefStore.getFriendlyUserMode() != 0) { // enabled
            final PreferenceGroup userMode = (PreferenceGroup) activity.findPreference("PREFKEY_FRIENDLYUSERMODE_CATEGORY");
            userMode.setLayoutResource(LayoutIds.elem_settings_category);
            userMode.addPreference(domainPref);
            userMode.addPreference(customerCheckPref);
            userMode.setTitle("Friendly User Mode");
            // Friendly User Enabled
            if (!PrefStore.isCustomerEnable()) {
                // With the customer switch off, any stored domain is cleared and the domain entry
                // is greyed out.
                if (PrefStore.getCustomerSetDomain().length() != 0) {
                    PrefStore.setCustomerSetDomain("");
                }
                updateDomainSummary();
                domainPref.setEnabled(false);
            } else {
                // A new domain from getRandomId3 is assigned only when the entry was disabled,
                // that is, right after the customer switch is turned on; while the switch stays
                // on, the existing domain is kept.
                if (!domainPref.isEnabled()) {
                    domainPref.setEnabled(true);
                    String customerSetDomain = PrefStore.getRandomId3();
                    PrefStore.setCustomerSetDomain(customerSetDomain);
                }
                updateDomainSummary();
            }
        } else { // disabled
            // With friendly user mode off, the customer switch and the domain are reset before
            // both entries are removed, so neither setting stays set while hidden.
            if (PrefStore.isCustomerEnable()) {
                customerCheckPref.setChecked(false);
            }
            if (PrefStore.getCustomerSetDomain().length() != 0) {
                PrefStore.setCustomerSetDomain("");
            }
            final PreferenceGroup userMode = (PreferenceGroup) activity.findPreference("PREFKEY_FRIENDLYUSERMODE_CATEGORY");
            userMode.removePreference(domainPref);
            userMode.removePreference(customerCheckPref);
            userMode.setTitle("");
            userMode.setLayoutResource(LayoutIds.elem_settings_category_empty);
        }

    }

    /**
     * Shows the customer domain as summary
     */
    private void updateDomainSummary() {
        try {
            // An empty stored domain is shown as a single space; otherwise the domain itself
            // becomes the summary.
            if (PrefStore.getCustomerSetDomain().length() == 0) {
                domainPref.setSummary(" ");
            } else {
                domainPref.setSummary(PrefStore.getCustomerSetDomain());
            }
        } catch (NumberFormatException | Resources.NotFoundException ex) {
        }
    }

    /**
     * React on setting changes
     */
    public final void onSettingChanged(String key, TabBarController monitor) {
        // Turning engineering mode on or off rebuilds its group.
        if (key.equals("KEY_ENABLE_ENGINEERING_MODE")) {
            updateEngineeringCategory();

        } else if (key.equals("PREF_SET_ENABLE_NET_STATS") || key.equals("PREF_SET_ENABLE_AUTO_SPEED")
                || key.equals("PREF_SET_ENABLE_CALL_GEN")) {
            // make sure the editor is kept synch after the change of the state
            activity.defaultPrefs.unregisterOnSharedPreferenceChangeListener(activity);
            // Each of these keys flips the matching TmPreferences value by negating it;
            // monitor.setup() then runs with the new values after the listener is reattached.
            if (key.equals("PREF_SET_ENABLE_NET_STATS")) {
                TmPreferences.setEnableNetStats(!TmPreferences.isEnableNetStats());
            } else if (key.equals("PREF_SET_ENABLE_AUTO_SPEED")) {
                TmPreferences.setEnableAutoSpeed(!TmPreferences.isEnableAutoSpeed());
            } else if (key.equals("PREF_SET_ENABLE_CALL_GEN")) {
                TmPreferences.setEnableCallGen(!TmPreferences.isEnableCallGen());
            }
            activity.defaultPrefs.registerOnSharedPreferenceChangeListener(activity);
            monitor.setup();
        }

        // The customer key flips the stored enable flag before the check below, so
        // updateFriendlyUserCategory reads the new state.
        if (key.equals("PREFKEY_CUSTOMER_ENABLE")) {
            if (!PrefStore.isCustomerEnable()) {
                PrefStore.setCustomerEnable(true);
            } else {
                PrefStore.setCustomerEnable(false);
            }
        }
        // This check is independent of the branches above and is not chained to them with else.
        if (key.equals("KEY_ENABLE_FRIENDLYUSER_MODE") || key.equals("PREFKEY_CUSTOMER_ENABLE")) {
            updateFriendlyUserCategory();
        } else if (key.equals("PREFKEY_CUSTOMER_SET_DOMAIN")) {
            updateDomainSummary();
        }

    }

}
