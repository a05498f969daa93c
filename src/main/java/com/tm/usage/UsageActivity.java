/*
 * Shows a usage screen whose cards report mobile and Wi-Fi data, outgoing call time, sent SMS, the
 * current billing cycle and a split of traffic by location, plus incoming call time on the second
 * tab. A pair of tabs picks which set of limits the cards are measured against. onResume fetches
 * the stats tracker, calls updateDay on it and then runs updateTabs and refreshUsageView.
 * refreshUsageView rebuilds the card area from scratch and calls the per-card updaters, which read
 * limits from UsageLimitManager and traffic from the tracker. The static showUsageTab flag is the
 * shared state: the tab click handlers set it, and the updaters read it to hide or highlight
 * views. Changes to limit preference keys trigger the same rebuild, through a listener registered
 * in onCreate and removed in onDestroy.
 */
package com.tm.usage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.chart.TabBarController;
import com.tm.database.AppHelper;
import com.tm.database.CodecUtils;
import com.tm.database.DialogFactory;
import com.tm.database.TimeUtils;
import com.tm.main.SplashScreenActivity;
import com.tm.mobility.CellTrafficTracker;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.prefs.local.LimitChecker;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.SettingsActivity;
import com.tm.prefs.local.SettingsTarget;
import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.traffic.TrafficTotals;
import com.tracking.analytics.AnalyticsTracker;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UsageActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so the chosen tab is shared by every instance and outlives a recreated activity
     * within the process. True selects the usage tab and its Off limits, false selects the roaming
     * tab and its On limits. onCreate can only turn it from true to false.
     */
    static boolean showUsageTab = true;

    /**
     * Assigned in onResume before any card is drawn. getTrafficSummary and updateLocationCard read
     * it, so a rebuild needs onResume to have set it first.
     */
    private CellTrafficTracker usageStats;

    /**
     * Paired with the AnalyticsTracker.onResume call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onPause(this);
    }

    /**
     * Computes how much of the limit's period is left, in percent; callers subtract the result
     * from 100 to get the elapsed share.
     */
    private static double getUsedPercent(UsageLimit usageLimit) {
        final long startTime = usageLimit.startTime;
        final int cycleDays = usageLimit.getElapsedDays();
        final long now = System.currentTimeMillis();
        long endTime = usageLimit.endTime;
        // Hour-based period 2 uses long integer arithmetic, so the fraction is truncated before it
        // widens to double. Example: start 0 h, end 10 h, now 4 h gives 100 - 400 / 10 = 60.
        if (usageLimit.period == 2) {
            return 100 - Math.abs(now - startTime) * 100 / Math.abs(endTime - startTime);
        }
        // Other periods divide the whole days left, truncated, by the day count from
        // getElapsedDays, the same value updateBillingCard shows as the cycle length. Example:
        // 12.5 days left over 30 days gives 12 / 30 * 100 = 40.0.
        int remainingDays = (int) ((endTime - now) / TimeUtils.MILLIS_PER_DAY);
        return (double) remainingDays / cycleDays * 100;
    }

    /**
     * Chooses a bar style from how far usage runs ahead of time. percent is the share of the limit
     * used, and percentUsedMax is the share of the period gone. The first check wins, so usage
     * above 100 that is still within percentUsedMax keeps the default style. Example with
     * percentUsedMax 50: 45 and 55 stay default because neither exceeds 57.5, 60 turns yellow and
     * 120 turns red.
     */
    final Drawable getProgressDrawable(int percent, int percentUsedMax) {
        if (percent <= percentUsedMax) {
            return getResources().getDrawable(Drawable2.tm_61_progress_horizontal_holo_dark);
        }
        if (percent > 100) {
            return getResources().getDrawable(Drawable2.tm_61_progress_horizontal_holo_dark_red);
        }
        if (percent > percentUsedMax * 1.15) {
            return getResources().getDrawable(Drawable2.tm_61_progress_horizontal_holo_dark_yellow);
        }
        return getResources().getDrawable(Drawable2.tm_61_progress_horizontal_holo_dark);
    }

    /**
     * Returns the combined rx/tx bucket for one roam state, with month, day or week aggregation
     * chosen from the stored aggregation preference.
     */
    private TrafficTotals getTrafficSummary(int roamState) {
        TrafficTotals summary;
        int aggrType = PrefStore.getTrafficAggregationNew();
        if (aggrType == 0) {
            // Month buckets start on the stored start day of month, which is 0 when the preference
            // is unset.
            int startDay = PrefStore.getInt2("PREF_STARTDAY_MONTH", 0);
            summary = usageStats.getBucket(startDay, roamState);
        } else if (aggrType == 2) {
            summary = usageStats.getTodayBucket(roamState);
        } else {
            // The stored week start day is passed on incremented by one. Any aggregation value
            // other than month (0) or day (2) falls into this weekly branch.
            int startDay = PrefStore.getInt2("PREF_STARTDAY_WEEK", 0) + 1;
            summary = usageStats.getPeriodBucket(startDay, roamState);
        }
        return summary;
    }

    /**
     * Fills the location card with each location's share of all traffic; on the roaming tab it
     * only hides the divider. The subheader indexes the location names array with getState(), so
     * that state must be a valid index into the array.
     */
    private void updateLocationCard(View view) {
        final LinearLayout layout = (LinearLayout) view.findViewById(ResourceIds.usage_location_ll);
        if (showUsageTab) {
            layout.setVisibility(View.VISIBLE);
            final TextView tv = (TextView) view.findViewById(ResourceIds.usage_location_subheader);
            final String[] locationNames = getResources().getStringArray(PreferenceResources.radioopt_loc_traffic);
            tv.setText("(" + getString(StringIds.radioopt_loc_current_short) + ": " + locationNames[usageStats.getState()] + ")");
            // Slot i holds the total bytes for roam state i, 0 to 3, within the current
            // aggregation period.
            long[] traffic = { 0, 0, 0, 0 };
            TrafficTotals summary = getTrafficSummary(0);
            traffic[0] = summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(1);
            traffic[1] = summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(2);
            traffic[2] = summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(3);
            traffic[3] = summary.rxBytes + summary.txBytes;
            // allTraffic is the sum of the same four buckets, fetched a second time rather than
            // added up from the array.
            summary = getTrafficSummary(0);
            long allTraffic = summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(1);
            allTraffic += summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(2);
            allTraffic += summary.rxBytes + summary.txBytes;
            summary = getTrafficSummary(3);
            allTraffic += summary.rxBytes + summary.txBytes;

            // Moving combines states 0 and 3. Percentages truncate to whole numbers, so the three
            // bars can sum to less than 100. Example: buckets of 300, 500, 150 and 50 out of 1000
            // bytes give moving 35, home 50 and work 15. The allTraffic guard keeps all three at 0
            // when nothing was recorded.
            int percentMovingTraffic = 0;
            if (allTraffic > 0) {
                percentMovingTraffic = (int) (100 * (traffic[0] + traffic[3]) / allTraffic);
            }
            ((ProgressBar) view.findViewById(ResourceIds.location_moving_bar)).setProgress(percentMovingTraffic);
            ((TextView) view.findViewById(ResourceIds.location_moving_stats)).setText(percentMovingTraffic + "%");

            int percentHomeTraffic = 0;
            if (allTraffic > 0) {
                percentHomeTraffic = (int) (100 * traffic[1] / allTraffic);
            }
            ((ProgressBar) view.findViewById(ResourceIds.location_home_bar)).setProgress(percentHomeTraffic);
            ((TextView) view.findViewById(ResourceIds.location_home_stats)).setText(percentHomeTraffic + "%");

            int percentWorkTraffic = 0;
            if (allTraffic > 0) {
                percentWorkTraffic = (int) (100 * traffic[2] / allTraffic);
            }

            ((ProgressBar) view.findViewById(ResourceIds.location_work_bar)).setProgress(percentWorkTraffic);
            ((TextView) view.findViewById(ResourceIds.location_work_stats)).setText(percentWorkTraffic + "%");

        } else {
            // Looked up on the activity, not on the card view. findViewById returns null when no
            // such view is attached, which the null check covers.
            final View divider = findViewById(ResourceIds.usage_location_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    // usage[1] holds the mobile bytes, usage[0] the Wi-Fi bytes.
    static void showDataUsage(UsageActivity activity, DataUsageLimit limit, long[] usage) {
        // Negative mobile bytes become 1, and Wi-Fi values below 1 become 1. Only values above 1
        // are formatted, so 0, 1 and clamped values all display as the zero-bytes string.
        long mobileBytes = usage[1];
        if (mobileBytes < 0L) {
            mobileBytes = 1L;
        }
        long wifiBytes = usage[0];
        if (wifiBytes < 1L) {
            wifiBytes = 1L;
        }
        View mobileCard = activity.findViewById(ResourceIds.data_mobile);
        View wifiCard = activity.findViewById(ResourceIds.data_wifi);
        // On the roaming tab the Wi-Fi card is hidden and the mobile icon is shown as selected.
        if (!showUsageTab) {
            wifiCard.setVisibility(View.GONE);
        }
        activity.findViewById(ResourceIds.mobile_data_used_iv).setSelected(!showUsageTab);
        String zeroBytes = activity.getString(StringIds.radioopt_general_byte_null);
        // A bar is drawn only for periods other than 4 that have a positive byte limit. Otherwise
        // only the totals are shown and the mobile bar is hidden.
        if (limit.period != 4 && limit.getLimitBytes() > 0L) {
            final long limitCyclical = limit.getLimitBytes();
            // BigDecimal.divide with only a rounding mode keeps the dividend's scale, which is 0
            // here, so the result is 100 * used / limit rounded up to a whole percent. Example:
            // 1,500,000,000 used of 2,000,000,000 gives 75, and 1 byte of 3 gives 34.
            BigDecimal dataUsed = BigDecimal.valueOf(100L * mobileBytes);
            BigDecimal progressValueCyclical;
            if (limitCyclical > 0L) {
                progressValueCyclical = dataUsed.divide(BigDecimal.valueOf(limitCyclical), RoundingMode.UP);
            } else {
                progressValueCyclical = BigDecimal.ZERO;
            }
            TextView usageView = (TextView) mobileCard.findViewById(ResourceIds.mobile_data_used_stats);
            usageView.setText((mobileBytes > 1L ? CodecUtils.formatDefault((double) mobileBytes) : zeroBytes) + " | "
                    + CodecUtils.formatDefault((double) limitCyclical));
            usageView.setTextColor(activity.getUsageColor(limit.isReached()));
            ProgressBar progressBar = (ProgressBar) mobileCard.findViewById(ResourceIds.mobile_data_used_bar);
            progressBar.setProgress(progressValueCyclical.intValue());
            // The elapsed share of the period; getProgressDrawable compares usage against it to
            // pick the bar color.
            int percentUsedMax = 100 - (int) getUsedPercent(limit);
            progressBar.setProgressDrawable(activity.getProgressDrawable(progressValueCyclical.intValue(), percentUsedMax));
            progressBar.setVisibility(View.VISIBLE);
            ((TextView) wifiCard.findViewById(ResourceIds.mobile_data_used_stats))
                    .setText(wifiBytes > 1L ? CodecUtils.formatDefault((double) wifiBytes) : zeroBytes);
        } else {
            ((TextView) mobileCard.findViewById(ResourceIds.mobile_data_used_stats))
                    .setText(mobileBytes > 1L ? CodecUtils.formatDefault((double) mobileBytes) : zeroBytes);
            mobileCard.findViewById(ResourceIds.mobile_data_used_bar).setVisibility(View.GONE);
            ((TextView) wifiCard.findViewById(ResourceIds.mobile_data_used_stats))
                    .setText(wifiBytes > 1L ? CodecUtils.formatDefault((double) wifiBytes) : zeroBytes);
        }
        // Both cards get click listeners on either branch, each carrying the same limit.
        mobileCard.setOnClickListener(new StatsTypeThreeClickListener(activity, limit));
        wifiCard.setOnClickListener(new StatsTypeFourClickListener(activity, limit));
    }

    /**
     * Sets up the billing-cycle card found by id. An active limit makes the card non-clickable and
     * hides its settings icon and detail rows. An inactive limit stores target as the view tag
     * instead.
     */
    private void updateBillingCard(UsageLimit usageLimit, int id, SettingsTarget target) {
        final View viewForCycle = findViewById(id);
        if (usageLimit.active) {
            viewForCycle.setClickable(false);
            viewForCycle.findViewById(ResourceIds.usage_settings_iv).setVisibility(View.GONE);
            viewForCycle.findViewById(ResourceIds.billing_cycle_details_layout).setVisibility(View.GONE);
        } else {
            viewForCycle.setTag(target);
        }
        final ProgressBar pb = (ProgressBar) viewForCycle.findViewById(ResourceIds.billing_cycle_bar);
        final TextView cycle = (TextView) viewForCycle.findViewById(ResourceIds.usage_billing_cycle);
        final TextView divider = (TextView) viewForCycle.findViewById(ResourceIds.usage_billing_cycle_divider);
        final TextView startDate = (TextView) viewForCycle.findViewById(ResourceIds.billing_cycle_start_date);
        final TextView endDate = (TextView) viewForCycle.findViewById(ResourceIds.billing_cycle_end_date);
        final TextView length = (TextView) viewForCycle.findViewById(ResourceIds.billing_cycle_length);
        final TextView remaining = (TextView) viewForCycle.findViewById(ResourceIds.usage_days_remaining);
        viewForCycle.findViewById(ResourceIds.billing_cycle_unset);
        // Period 4 has no fixed cycle: the dates and length are hidden, the bar is set to 0 and
        // the text reports usage since 30 days before now. The roaming-period label is set only
        // when the limit is active.
        if (usageLimit.period == 4) {
            if (usageLimit.active) {
                cycle.setText(StringIds.radioopt_usage_roaming_period);
            }
            divider.setVisibility(View.GONE);
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
            length.setVisibility(View.GONE);
            long readjustedFutureDate = System.currentTimeMillis();
            readjustedFutureDate -= 30L * TimeUtils.MILLIS_PER_DAY;
            readjustedFutureDate = Math.abs(readjustedFutureDate);
            remaining.setText(getResources().getString(StringIds.radioopt_usage_since) + " " + DateUtils.formatDateTime(getApplicationContext(), readjustedFutureDate, DateUtils.FORMAT_NUMERIC_DATE) + " " + getString(StringIds.radioopt_usage_last_30d));
            viewForCycle.findViewById(ResourceIds.billing_cycle_details_layout).setVisibility(View.GONE);
            pb.setProgress(0);
        } else {
            final long startTime = usageLimit.startTime;
            final int cycleDays = usageLimit.getElapsedDays();
            final long now = System.currentTimeMillis();
            final long endTime = usageLimit.endTime;
            String cycleLength;
            // The singular unit is used only for exactly one day.
            if (cycleDays == 1) {
                cycleLength = cycleDays + " " + getResources().getString(StringIds.radioopt_usage_day);
            } else {
                cycleLength = cycleDays + " " + getResources().getString(StringIds.radioopt_usage_days);
            }
            String startString;
            String endString;
            String daysRemaining;
            double percentLeft;
            // Period 2 is measured in hours. Times of day are shown, and the time left is the
            // absolute gap to the end in whole hours. Example: 90 minutes to the end gives 1 with
            // the singular hour unit.
            if (usageLimit.period == 2) {
                startString = DateUtils.formatDateTime(getApplicationContext(), startTime, DateUtils.FORMAT_SHOW_TIME);
                endString = DateUtils.formatDateTime(getApplicationContext(), endTime, DateUtils.FORMAT_SHOW_TIME);
                int hoursLeft = (int) (Math.abs(endTime - now) / 3600000L);
                String hoursLeftUnit = getString(hoursLeft == 1 ? StringIds.radioopt_usage_hour : StringIds.radioopt_usage_hours);
                daysRemaining = String.format(getResources().getString(StringIds.radioopt_usage_days_remaining), Integer.toString(hoursLeft), hoursLeftUnit);
                percentLeft = getUsedPercent(usageLimit);
            } else {
                startString = DateUtils.formatDateTime(getApplicationContext(), startTime, DateUtils.FORMAT_NUMERIC_DATE);
                endString = DateUtils.formatDateTime(getApplicationContext(), endTime, DateUtils.FORMAT_NUMERIC_DATE);
                // Whole days left, truncated toward zero, so less than 24 hours reads as 0 days.
                int daysLeft = (int) ((endTime - now) / TimeUtils.MILLIS_PER_DAY);
                String daysLeftUnit = getString(daysLeft == 1 ? StringIds.radioopt_usage_day : StringIds.radioopt_usage_days);
                daysRemaining = String.format(getResources().getString(StringIds.radioopt_usage_days_remaining), Integer.toString(daysLeft), daysLeftUnit);
                percentLeft = getUsedPercent(usageLimit);
            }
            startDate.setText(startString);
            endDate.setText(endString);
            length.setText(cycleLength);
            remaining.setText(daysRemaining);
            // The bar shows the elapsed share. Example: 12.5 days left in a 30-day count gives
            // percentLeft 40.0 and progress 60.
            pb.setProgress(100 - (int) percentLeft);
        }
    }

    private void updateDataCard(DataUsageLimit limit) {
        // The data card is handled by a UsageLoadTask started here rather than filled inline.
        new UsageLoadTask(this, limit).execute();
    }

    /**
     * Without the tmplus flag the SMS card is hidden and nothing else runs.
     */
    private void updateSmsCard(SmsUsageLimit limit) {
        RelativeLayout smsCard = (RelativeLayout) findViewById(ResourceIds.sms_sent);
        if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            smsCard.setVisibility(View.GONE);
        } else {
            ProgressBar progressBar = (ProgressBar) smsCard.findViewById(ResourceIds.sms_sent_bar);
            TextView usageView = (TextView) smsCard.findViewById(ResourceIds.sms_sent_stats);
            int[] smsUsage;
            // Periods 0 to 3 are passed through as the stats selector, period 4 maps to selector
            // 9, and any other period yields a zero pair.
            switch (limit.period) {
                case 0:
                    smsUsage = TrafficStatsUtil.getSmsStats(0, limit.active);
                    break;
                case 1:
                    smsUsage = TrafficStatsUtil.getSmsStats(1, limit.active);
                    break;
                case 2:
                    smsUsage = TrafficStatsUtil.getSmsStats(2, limit.active);
                    break;
                case 3:
                    smsUsage = TrafficStatsUtil.getSmsStats(3, limit.active);
                    break;
                case 4:
                    smsUsage = TrafficStatsUtil.getSmsStats(9, limit.active);
                    break;
                default:
                    smsUsage = new int[] { 0, 0 };
                    break;
            }
            smsCard.findViewById(ResourceIds.sms_sent_iv).setSelected(showUsageTab ? false : true);
            // Only the first element of the pair is displayed. Without a bar (period 4 or no
            // positive limit) the text is just the count. Otherwise it reads count | limit,
            // colored by whether the limit was reached.
            if ((limit.period == 4) || (limit.getLimitBytes() <= 0)) {
                usageView.setText(String.valueOf(smsUsage[0]) + " " + getString(StringIds.radioopt_wizard_sms));
                progressBar.setVisibility(View.GONE);
            } else {
                final long limitCyclical = limit.getLimitBytes();
                usageView.setText(smsUsage[0] + " | " + limitCyclical + " " + getString(StringIds.radioopt_wizard_sms));
                usageView.setTextColor(getUsageColor(limit.isReached()));
                BigDecimal progressValueCyclical;
                // Same whole-percent, round-up division as the data card. Example: 45 sent of a
                // limit of 100 gives 45, and 1 of 3 gives 34.
                BigDecimal smsUsed = BigDecimal.valueOf(smsUsage[0] * 100L);
                if (limitCyclical > 0) {
                    progressValueCyclical = smsUsed.divide(BigDecimal.valueOf(limitCyclical),
                            RoundingMode.UP);
                } else {
                    progressValueCyclical = BigDecimal.ZERO;
                }
                progressBar.setProgress(progressValueCyclical.intValue());
                int percentUsedMax = 100 - (int) getUsedPercent(limit);
                progressBar.setProgressDrawable(getProgressDrawable(progressValueCyclical.intValue(), percentUsedMax));
                progressBar.setVisibility(View.VISIBLE);
            }
            // The listener is attached whether or not a bar is shown.
            findViewById(ResourceIds.sms_sent).setOnClickListener(new StatsTypeSevenClickListener(this, limit));
        }
    }

    /**
     * Without the tmplus flag, the outgoing call card is hidden together with the shared voice/SMS
     * layout and its divider.
     */
    private void updateVoiceCard(VoiceLimit limit) {
        RelativeLayout voiceCard = (RelativeLayout) findViewById(ResourceIds.voice_out);
        if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            voiceCard.setVisibility(View.GONE);
            findViewById(ResourceIds.usage_voice_sms_layout).setVisibility(View.GONE);
            findViewById(ResourceIds.usage_divider_voice_sms).setVisibility(View.GONE);
        } else {
            ProgressBar progressBar = (ProgressBar) voiceCard.findViewById(ResourceIds.call_duration_out_bar);
            TextView usageView = (TextView) voiceCard.findViewById(ResourceIds.call_duration_out_stats);
            int[] voiceUsage = limit.getUsage();
            voiceCard.findViewById(ResourceIds.call_duration_out_iv).setSelected(showUsageTab ? false : true);
            // voiceUsage[1] is taken as seconds of outgoing calls. 1 to 9 minutes show as m:ss,
            // under a minute as 00:ss, and zero or 10 or more minutes as a bare minute count.
            // Example: 125 s gives 2:05, 45 s gives 00:45 and 725 s gives 12.
            int minutesOut = voiceUsage[1] / 60;
            String formattedTimeOut = String.valueOf(minutesOut);
            if ((minutesOut > 0) && (minutesOut < 10)) {
                formattedTimeOut = minutesOut + ":" + String.format("%02d", (voiceUsage[1] - (minutesOut * 60)));
            } else if ((voiceUsage[1] > 0) && (voiceUsage[1] < 60)) {
                formattedTimeOut = "00:" + String.format("%02d", voiceUsage[1]);
            }
            if ((limit.period == 4) || (limit.getLimit() <= 0)) {
                progressBar.setVisibility(View.GONE);
            } else {
                final long limitCyclical = limit.getLimit();
                formattedTimeOut += " | " + String.valueOf(limitCyclical);
                usageView.setTextColor(getUsageColor(limit.isReached()));
                BigDecimal progressValueCyclical;
                // Seconds * 100 / 60 is minutes times 100, truncated, so the limit is compared in
                // minutes and the result is rounded up. Example: 125 s with a limit of 10 gives
                // 12500 / 60 = 208, then 208 / 10 = 20.8, so progress is 21.
                BigDecimal voiceUsed = BigDecimal.valueOf((voiceUsage[1] * 100L) / 60);
                if (limitCyclical > 0) {
                    progressValueCyclical = voiceUsed.divide(BigDecimal.valueOf(limitCyclical),
                            RoundingMode.UP);
                } else {
                    progressValueCyclical = BigDecimal.ZERO;
                }
                progressBar.setProgress(progressValueCyclical.intValue());
                int percentUsedMax = 100 - (int) getUsedPercent(limit);
                progressBar.setProgressDrawable(getProgressDrawable(progressValueCyclical.intValue(), percentUsedMax));
                progressBar.setVisibility(View.VISIBLE);
            }
            // The text is set after the limit branch so that the " | limit" suffix, when added,
            // comes before the minutes label.
            usageView.setText(formattedTimeOut + " " + getString(StringIds.radioopt_wizard_minutes));
            findViewById(ResourceIds.voice_out).setOnClickListener(new StatsTypeFiveClickListener(this, limit));
        }
    }

    /**
     * Marks exactly one of the two tab views as selected.
     */
    private void updateTabs(boolean showUsage) {
        final RelativeLayout ll = (RelativeLayout) findViewById(ResourceIds.usageTab);
        final RelativeLayout rl = (RelativeLayout) findViewById(ResourceIds.roamingTab);
        ll.setSelected(showUsage);
        rl.setSelected(!showUsage);
    }

    /**
     * Rebuilds the card area. The anchor is emptied and the new layout attached before any updater
     * runs, because the updaters look up views through the activity and only find views that are
     * attached.
     */
    private void refreshUsageView(boolean showTabUsage) {
        RelativeLayout anchor = (RelativeLayout) findViewById(ResourceIds.usage_view_anchor);
        anchor.removeAllViews();
        boolean isDataEyeEnabled = false;

        UsageLimitManager limitManager = UsageLimitManager.getInstance();
        // Refreshed on every rebuild so the limits read below reflect the current preferences.
        limitManager.refresh();

        boolean tmPlus = CoreMediator.getConfig().getBoolean("core.flag.tmplus", false);

        DataUsageLimit trafficLimit;
        VoiceLimit voiceLimit;
        SmsUsageLimit smsLimit;
        // The usage tab reads the Off limits and the roaming tab the On limits. The extended
        // layout is used only when the tmplus flag and the manager's matching hasChanged flag are
        // both true.
        if (showTabUsage) {
            trafficLimit = limitManager.getTrafficLimitOff();
            voiceLimit = limitManager.getVoiceLimitOff();
            smsLimit = limitManager.getSmsLimitOff();
            isDataEyeEnabled = tmPlus && limitManager.hasChangedForFalse();
        } else {
            trafficLimit = limitManager.getTrafficLimitOn();
            voiceLimit = limitManager.getVoiceLimitOn();
            smsLimit = limitManager.getSmsLimitOn();
            isDataEyeEnabled = tmPlus && limitManager.hasChangedForTrue();
        }

        if (!isDataEyeEnabled) {
            final LayoutInflater inflater = LayoutInflater.from(this);

            final View view = inflater.inflate(LayoutIds.elem_usage_usage, null);
            anchor.addView(view);
            anchor.refreshDrawableState();
            updateBillingCard(trafficLimit, ResourceIds.billing_cycle_general, SettingsTarget.WIZARD);
            updateDataCard(trafficLimit);
            updateVoiceCard(voiceLimit);

            // Incoming calls appear only on the roaming tab of the standard layout. The card
            // repeats the outgoing formatting, with voiceUsage[4] as seconds and getLastReached()
            // as the limit. Example: 600 s with a limit of 20 gives the text 10 | 20 and progress
            // (60000 / 60) / 20 = 50.
            if (!showTabUsage) {
                RelativeLayout voiceIncomingCard = (RelativeLayout) findViewById(ResourceIds.voice_in);
                if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
                    voiceIncomingCard.setVisibility(View.GONE);
                } else {
                    voiceIncomingCard.setVisibility(View.VISIBLE);
                    ProgressBar progressBar = (ProgressBar) findViewById(ResourceIds.call_duration_in_bar);
                    TextView usageView = (TextView) findViewById(ResourceIds.call_duration_in_stats);
                    int[] voiceUsage = voiceLimit.getUsage();
                    findViewById(ResourceIds.call_duration_in_iv).setSelected(showUsageTab ? false : true);
                    int minutesIn = voiceUsage[4] / 60;
                    String formattedTimeIn = String.valueOf(minutesIn);
                    if ((minutesIn > 0) && (minutesIn < 10)) {
                        formattedTimeIn = minutesIn + ":" + String.format("%02d", (voiceUsage[4] - (minutesIn * 60)));
                    } else if ((voiceUsage[4] > 0) && (voiceUsage[4] < 60)) {
                        formattedTimeIn = "00:" + String.format("%02d", voiceUsage[4]);
                    }
                    if ((voiceLimit.period == 4) || (voiceLimit.getLastReached() <= 0)) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        final long limitCyclical = voiceLimit.getLastReached();
                        formattedTimeIn += " | " + String.valueOf(limitCyclical);
                        usageView.setTextColor(getUsageColor(voiceLimit.isReached()));
                        BigDecimal progressValueCyclical;
                        BigDecimal voiceUsed = BigDecimal.valueOf((voiceUsage[4] * 100L) / 60);
						if (limitCyclical > 0) {
                            progressValueCyclical = voiceUsed.divide(BigDecimal.valueOf(limitCyclical),
                                    RoundingMode.UP);
						} else {
                            progressValueCyclical = BigDecimal.ZERO;
						}
                        progressBar.setProgress(progressValueCyclical.intValue());
                        int percentUsedMax = 100 - (int) getUsedPercent(voiceLimit);
                        progressBar.setProgressDrawable(getProgressDrawable(progressValueCyclical.intValue(), percentUsedMax));
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    usageView.setText(formattedTimeIn + " " + getString(StringIds.radioopt_wizard_minutes));
                    findViewById(ResourceIds.voice_in).setOnClickListener(new StatsTypeSixClickListener(this, voiceLimit));
                }
            }
            updateSmsCard(smsLimit);
            updateLocationCard(view);
        } else {
            //extended data card view
            final LayoutInflater inflater = LayoutInflater.from(this);

            // In the extended layout, data, voice and SMS each get their own billing card, set up
            // just before the matching usage card.
            final View view = inflater.inflate(LayoutIds.elem_usage_usage_extended, null);
            anchor.addView(view);
            anchor.refreshDrawableState();
            updateBillingCard(trafficLimit, ResourceIds.bc_data, SettingsTarget.WIZARD);
            updateDataCard(trafficLimit);
            updateBillingCard(voiceLimit, ResourceIds.bc_voice, SettingsTarget.WIZARD);
            updateVoiceCard(voiceLimit);
            updateBillingCard(smsLimit, ResourceIds.bc_sms, SettingsTarget.WIZARD);
            updateSmsCard(smsLimit);
            updateLocationCard(view);
        }
    }

    /**
     * Red for a reached limit, otherwise white; used as the usage text color on every card that
     * shows a bar.
     */
    final int getUsageColor(boolean isReached) {
        if (isReached) {
            return getResources().getColor(ColorResources.usage_red);
        }
        return getResources().getColor(android.R.color.white);
    }

    public void onClickBillingSettings(View view) {
        AppHelper.startActivityOfClass(this, SetupWizardActivity.class);
    }

    /**
     * Switches to the roaming tab; the view is rebuilt even when that tab was already selected.
     */
    public void onClickRoaming(View view) {
        if (showUsageTab)
            showUsageTab = false;
        updateTabs(showUsageTab);
        refreshUsageView(showUsageTab);
    }

    public void onClickSettingsLocationHome(View view) {
        Intent prefIntent = new Intent(this, SettingsActivity.class);
        // The target is passed as its enum ordinal under the "preference" extra, so the receiver
        // gets a position in SettingsTarget rather than a name.
        prefIntent.putExtra("preference", SettingsTarget.LOC_HOME.ordinal());
        startActivity(prefIntent);
    }

    public void onClickSettingsLocationWork(View view) {
        Intent prefIntent = new Intent(this, SettingsActivity.class);
        prefIntent.putExtra("preference", SettingsTarget.LOC_WORK.ordinal());
        startActivity(prefIntent);
    }

    /**
     * Switches to the usage tab; the view is rebuilt even when that tab was already selected.
     */
    public void onClickUsage(View view) {
        if (!showUsageTab)
            showUsageTab = true;
        updateTabs(showUsageTab);
        refreshUsageView(showUsageTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_usage);
        UsageInitializer.init(this);

        AppHelper.onUsageViewed();
        DialogFactory.showRatingDialog(this);
        if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            DialogFactory.showPromoDialog(this);
        }

        // Traffic limits are always checked, but voice and SMS limits only with the tmplus flag,
        // matching which cards are shown.
        LimitChecker limitChecker = new LimitChecker();
        limitChecker.checkTrafficLimits();
        if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
            limitChecker.checkVoiceLimits();
            limitChecker.checkSmsLimits();
        }

        // Undone in onDestroy; while registered, changes to limit keys rebuild the view.
        PrefStore.registerPrefsListener(this);

        new AppHelper();
        AppHelper.showStartupScreens(this);

        // A true tab flag flips to the roaming tab when the engine exists and reports roaming. A
        // false flag is left alone, so a tab chosen earlier in the process survives.
        if (showUsageTab) {
            showUsageTab = CoreMediator.getEngine() == null || !CoreMediator.getEngine().isRoaming();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrefStore.unregisterPrefsListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.onResume(this);
        TabBarController.getInstance(this).setup();
        // usageStats must be set and updateDay run before the rebuild, since the location card
        // reads the tracker. Any NullPointerException from the lookup or the rebuild sends the
        // user to the splash screen and finishes this activity.
        try {
            usageStats = CoreMediator.getInstance().getStatsHelper();
            usageStats.updateDay();
            updateTabs(showUsageTab);
            refreshUsageView(showUsageTab);
        } catch (NullPointerException e) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys in the traffic, voice or SMS limit sets trigger a rebuild; other keys are
        // ignored here.
        if ((PrefStore.getTrafficLimitKeys().contains(key))
                || (PrefStore.getVoiceLimitKeys().contains(key))
                || (PrefStore.getSmsLimitKeys().contains(key))) {
            refreshUsageView(showUsageTab);
        }
    }
}
