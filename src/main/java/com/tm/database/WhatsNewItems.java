/*
 * Builds the fixed list of What's New entries once, at construction, in release order from newest
 * to oldest. Each entry is a WhatsNewItem whose version, title and summary come from the
 * application's string resources; some also get an intent that opens a screen or a web link, or an
 * image resource. Only the first entry of each release gets a version label from formatVersion, so
 * entries with a null version follow the one that has it. The plus-edition flag in the core config
 * selects the community link, the app name in labels and which 5.3 entry carries the label.
 */
package com.tm.database;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.tm.apps.AppActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.SettingsActivity;
import com.tm.prefs.local.SettingsTarget;
import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.quality.QualityActivity;
import com.tm.resources.Drawable2;
import com.tm.resources.StringIds;
import com.dalvetix.HistoryMapActivity;
import com.dalvetix.SpeedTestActivity;
import com.tm.usage.UsageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the locally created "What's New" information for the application.
 */
public final class WhatsNewItems
{
    /**
     * Context used to obtain the application various internal resources
     */
    Context context = null;

    /**
     * Internal collection of What's New items
     */
    List items = null;

    /**
     * Current item to be added into the What's New list
     */
    WhatsNewItem current = null;

    /**
     * Builds the list of What's New items, newest release first.
     */
    public WhatsNewItems()
    {
        /*
         * Get the application's Context and whether this is the plus edition
         */
        this.context = CoreMediator.getContext();

        // The context from CoreMediator must be non-null before any resource is read.
        Resources res = this.context.getResources();
        // Read once here for the link and 5.3 choices; formatVersion reads the same flag again on
        // each call.
        boolean isTMplus = CoreMediator.getConfig().getBoolean("core.flag.tmplus", false);

        /*
         * Initialise collection of Items
         */
        this.items = new ArrayList();

        // current works as a cursor. Each entry is created, filled and added before current is
        // reassigned, so an entry left unadded is lost.
        this.current = new WhatsNewItem();

        // For example, "6.4" becomes the app name followed by " v6.4".
        this.current.version = formatVersion("6.4");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_4_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_4_general_summary);
        this.items.add(this.current);

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.3");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_3_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_3_general_summary);
        this.items.add(this.current);

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.2.4");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_4_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_4_general_summary);
        this.items.add(this.current);

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.2.3");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_3_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_3_general_summary);
        this.items.add(this.current);

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.2.2");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_2_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_2_general_summary);
        this.items.add(this.current);

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.2.1");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_1_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_1_general_summary);
        this.items.add(this.current);

        // Create an entry which involves starting another activity

        this.current = new WhatsNewItem();

        this.current.version = formatVersion("6.2");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_wizard_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_wizard_summary);

        // setIntent adds the new-task and no-animation flags to this intent.
        Intent wizard = new Intent(this.context, SetupWizardActivity.class);
        this.current.setIntent(wizard);
        this.items.add(this.current);

        // No version is set, leaving it null like the other follow-up entries of a release.
        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_2_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_2_general_summary);
        this.items.add(this.current);

        /*
         * Google+ and beta release details
         */
        this.current = new WhatsNewItem();

        // The beta entry has no version either and sits between the 6.2 and 6.1.2 entries.
        this.current.title = res.getString(StringIds.radioopt_whats_new_beta_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_beta_summary);

        {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Both branches set a view intent with a community page URL from resources; only the
            // string id differs with the edition.
            if(isTMplus)
            {
                intent.setData(Uri.parse(res.getString(StringIds.urlGooglePlusCommunityTMplus)));
            } else
            {
                intent.setData(Uri.parse(res.getString(StringIds.urlGooglePlusCommunityTM)));
            }
            this.current.setIntent(intent);
        }
        this.items.add(this.current);

        /*
         * Details regarding the 6.1.2 speed test updates
         */
        this.current = new WhatsNewItem();
        this.current.version = formatVersion("6.1.2");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_2_speed_test_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_2_speed_test_summary);
        // A new intent is built for each entry, so the flags added by setIntent are never shared
        // between entries.
        this.current.setIntent(new Intent(this.context, SpeedTestActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_2_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_2_general_summary);
        this.items.add(this.current);

        /*
         * Details regarding the 6.1.1 updates
         */
        this.current = new WhatsNewItem();
        this.current.version = formatVersion("6.1.1");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_1_usage_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_1_usage);
        this.current.setIntent(new Intent(this.context, UsageActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_1_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_1_general);
        this.items.add(this.current);

        /*
         * Details regarding the changes of the 6.1 release
         */
        this.current = new WhatsNewItem();
        this.current.version = formatVersion("6.1");
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_refreshed_design);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_refreshed_design_summary);
        // setRequestCode stores a drawable id; only the three entries of the 6.1 block set one,
        // and the rest leave it null.
        this.current.setRequestCode(Drawable2.tm_61_speedtest_summary);
        this.current.setIntent(new Intent(this.context, UsageActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_new_views);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_new_views_summary);
        this.current.setRequestCode(Drawable2.tm_61_apps);
        this.current.setIntent(new Intent(this.context, AppActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_6_1_settings);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_6_1_settings_summary);
        this.current.setIntent(new Intent(this.context, SettingsActivity.class));
        // setRequestCode and setIntent touch separate fields, so their order here does not matter.
        this.current.setRequestCode(Drawable2.tm_61_settings);
        this.items.add(this.current);

        /*
         * Features of the 6.0 release
         */
        this.current = new WhatsNewItem();
        this.current.version = formatVersion("6.0");
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_5_speed_feedback_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_5_speed_feedback_summary);
        this.current.setIntent(new Intent(this.context, HistoryMapActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_5_network_coverage_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_5_network_coverage_summary);
        this.current.setIntent(new Intent(this.context, QualityActivity.class));
        this.items.add(this.current);
        
        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_5_general_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_5_general_summary);
        this.items.add(this.current);

        /*
         * Features of the 5.4 release
         */
        this.current = new WhatsNewItem();
        this.current.version = formatVersion("5.4");
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_4_whats_new_view_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_4_whats_new_view_summary);
        // Opens the settings with no extra, unlike the next entry.
        this.current.setIntent(new Intent(this.context, SettingsActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_4_speed_notification_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_4_speed_notification_summary);
        {
            // open the settings at the background speed preference
            Intent intent = new Intent(this.context, SettingsActivity.class);
            // The extra carries the enum ordinal as an int, so the receiving screen must read it
            // against the same SettingsTarget order; reordering the enum changes which preference
            // opens.
            intent.putExtra("preference", SettingsTarget.BACKGROUND_SPEED.ordinal());
            this.current.setIntent(intent);
        }
        this.items.add(this.current);

        /*
         * Features of the 5.3 release
         */
        if(isTMplus)
        {
            // Plus edition only: this entry comes first in 5.3 and takes the version label.
            this.current = new WhatsNewItem();
            this.current.version = formatVersion("5.3");
            this.current.title = res.getString(StringIds.radioopt_whats_new_5_3_netmonitor_title);
            this.current.summary = res.getString(StringIds.radioopt_whats_new_5_3_netmonitor_summary);
            this.current.setIntent(new Intent(this.context, QualityActivity.class));
            this.items.add(this.current);
        }

        this.current = new WhatsNewItem();
        // Without the plus edition, the maps entry is the first of 5.3 and takes the label
        // instead, so exactly one 5.3 entry has it either way.
        if(!isTMplus)
        {
            this.current.version = formatVersion("5.3");
        }
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_3_maps_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_3_maps_summary);
        this.current.setIntent(new Intent(this.context, HistoryMapActivity.class));
        this.items.add(this.current);

        this.current = new WhatsNewItem();
        // The last, oldest entry has neither an intent nor an image.
        this.current.title = res.getString(StringIds.radioopt_whats_new_5_3_bugfix_title);
        this.current.summary = res.getString(StringIds.radioopt_whats_new_5_3_bugfix_entries);
        this.items.add(this.current);

    }

    /**
     * Format the product name and version number into a String.
     *
     * @param version Version number
     * @return Product name and version number as a single String
     */
    private String formatVersion(String version)
    {
        // Builds the label from app_name, then replaces it with app_plus_name for the plus
        // edition, so "6.1" gives the plus name followed by " v6.1".
        String version_string = (this.context.getResources().getString(StringIds.app_name) + " v" + version);

        // Uses the same config key and default as the constructor, so the labels agree with the
        // other edition choices.
        if(CoreMediator.getConfig().getBoolean("core.flag.tmplus", false))
        {
            version_string = (this.context.getResources().getString(StringIds.app_plus_name) + " v" + version);
        }

        return version_string;
    }
}
