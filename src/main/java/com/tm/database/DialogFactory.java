/*
 * Builds the app's prompts: rating, promo, wait, What's New and speed-test result dialogs. Most of
 * these fill a DialogOptions and pass it to DialogHelper.showDialog, which keeps the shown dialog
 * in a static field. Their cancel buttons therefore use DialogCancelListener to close it. The
 * speed-test result instead inflates its own layout into a separate AlertDialog, closes it through
 * DismissOnClickListener, and wires a checkbox to the speed-notification preference.
 */
package com.tm.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.notification.SpeedNotification;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DialogFactory {

    /**
     * Shown only when the setup run count is a multiple of 30 (0, 30, 60; 31 is skipped) and
     * rating is not yet recorded as done. Both OK and cancel listeners are set, so DialogHelper
     * shows an OK button and a "later" cancel button.
     */
    public static void showRatingDialog(final Activity activity) {
        // show rating dialog every 30 run
        if ((AppHelper.getSetupRunCount() % 30) == 0) {
            // don't show if user already done rating
            if (!TmPreferences.isRatingDone()) {
                DialogOptions options = new DialogOptions();
                options.cancelText = activity.getString(StringIds.radioopt_usage_rating_later);
                options.cancelListener = new DialogCancelListener();
                options.positiveText = activity.getString(StringIds.radioopt_general_ok);
                options.positiveListener = new RateClickListener(activity);
                options.title = activity.getString(StringIds.radioopt_usage_rating_title);
                options.message = activity.getString(StringIds.radioopt_usage_rating_summary);
                DialogHelper.showDialog(activity, options);
            }
        }
    }

    /**
     * Shown when the What's New count is a multiple of 50, for example 0, 50 or 100, with no
     * further preference check. The buttons are laid out as in the rating dialog.
     */
    public static void showPromoDialog(final Activity activity) {
        // every 50 call
        if ((AppHelper.getWhatsNewCount() % 50) == 0) {
            DialogOptions options = new DialogOptions();
            options.cancelText = activity.getString(StringIds.radioopt_usage_rating_later);
            options.cancelListener = new DialogCancelListener();
            options.positiveText = activity.getString(StringIds.radioopt_general_ok);
            options.positiveListener = new PromoClickListener(activity);
            options.title = activity.getString(StringIds.radioopt_usage_promo_title);
            options.message = activity.getString(StringIds.radioopt_usage_promo_summary);
            DialogHelper.showDialog(activity, options);
        }
    }

    /**
     * Returns null when activity is null. Otherwise the dialog has only a title and the progress
     * bar, plus a lone cancel button, because showOptionsDialog always sets a cancel listener.
     */
    public static AlertDialog createWaitDialog(Activity activity) {

        AlertDialog waitDialog = null;

        if (activity != null) {

            DialogOptions opt = new DialogOptions();

            opt.showProgress = true;
            opt.title = activity.getString(StringIds.radioopt_speedo_wait_for_feedback);

            waitDialog = showOptionsDialog(activity, opt);
        }

        return waitDialog;
    }

    /**
     * Overwrites any cancel listener already in opt, so only the positive and secondary listeners
     * change which buttons appear. Returns DialogHelper's stored dialog. If showDialog built none
     * here (null activity or an exception), that is the previously shown dialog or null.
     */
    public static AlertDialog showOptionsDialog(Activity activity, DialogOptions opt) {

        opt.cancelListener = new DialogCancelListener();

        DialogHelper.showDialog(activity, opt);

        return DialogHelper.getDialog();
    }

    /**
     * The What's New list, newest release first.
     */
    public static void emptyDialog(Activity activity) {
        // Only a positive listener is set, so DialogHelper shows the single OK button, and its
        // DialogCancelListener cancels the dialog. There is no message, so the list adapter forms
        // the body.
        DialogOptions options = new DialogOptions();
        options.title = activity.getString(StringIds.radioopt_whats_new_title);
        options.setAdapter(new WhatsNewAdapter(activity, LayoutIds.elem_settings_whats_new_entry,
                new WhatsNewItems().items));
        options.positiveText = activity.getString(StringIds.radioopt_general_ok);
        options.positiveListener = new DialogCancelListener();
        DialogHelper.showDialog(activity, options);
    }

    public static void showSpeedTestResult(final Activity activity, final Bundle bundle) {

        // Strings are read through the CoreMediator context, while views are inflated and looked
        // up through activity.
        final Context context = CoreMediator.getContext();

        final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

        // Missing extras fall back to defaults that hide their parts. A time of 0 leaves the time
        // text empty, a rat of -1 skips the network text and the needles, and a speed of 0 hides
        // its row.
        long testTime =
                bundle.getLong("EXTRA_SPEED_TEST_TIME", 0);
        int rat =
                bundle.getInt("EXTRA_SPEED_TEST_RAT", -1);

        int downlink =
                bundle.getInt("EXTRA_DOWNLINK_SPEED_VALUE", 0);
        int uplink =
                bundle.getInt("EXTRA_UPLINK_SPEED_VALUE", 0);

        String time = "";

        if (testTime > 0) {
            time = df.format(new Date(testTime));
        }

        // When testTime is set and rat is above 0, the summary reads like "14:05:09 <network
        // label>: <rat label> (<type name>)". With rat -1 it is just the time, and with no time
        // and a rat it starts with a space.
        String speedSummary = time;

        if (rat > 0) {
            speedSummary +=
                    " " + context.getResources().getString(StringIds.radioopt_device_view_location_network)
                            + ": "
                            + SpeedNotification.getRatLabel(rat)
                            + " (" + NetworkUtils.getNetworkTypeName(rat) + ")";
        }

        // AlertDialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LayoutIds.dialog_speed_notification_option,
                (ViewGroup) activity.findViewById(ResourceIds.layout_root));

        // Created before setView so the layout is attached with zero padding, and so the OK
        // button's DismissOnClickListener can hold this exact dialog.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        Button infoOkButton = (Button) layout.findViewById(ResourceIds.info_ok);
        infoOkButton.setText(context.getString(StringIds.radioopt_general_ok));
        infoOkButton.setOnClickListener(new DismissOnClickListener(alertDialog));

        // The summary and its header appear when either speed is positive. For example, downlink 0
        // and uplink 500 show the summary and only the upload row.
        if (downlink > 0 || uplink > 0) {
            TextView performed = (TextView) layout.findViewById(ResourceIds.speedSummary);
            performed.setVisibility(View.VISIBLE);
            performed.setText(speedSummary);
            ((TextView) layout.findViewById(ResourceIds.performSpeed)).setVisibility(View.VISIBLE);
        }

        if (downlink > 0) {
            ((RelativeLayout) layout.findViewById(ResourceIds.downloadSpeed)).setVisibility(View.VISIBLE);
            TextView textView =  (TextView) layout.findViewById(ResourceIds.downloadSpeedValue);
            textView.setText(SpeedNotification.formatSpeed(downlink));

            // The needle image depends on a limit derived from rat, so it is set only for a
            // positive rat; otherwise the needle view is left untouched.
            if (rat > 0) {
                ImageView needleView = (ImageView) layout.findViewById(ResourceIds.downloadSpeedNeedle);
                int downlinkLimit = SpeedNotification.getDownlinkLimit(rat);
                int downlinkResource = SpeedNotification.getNeedleResource(downlinkLimit, downlink);
                needleView.setImageResource(downlinkResource);
            }
        }

        if (uplink > 0) {
            ((RelativeLayout) layout.findViewById(ResourceIds.uploadSpeed)).setVisibility(View.VISIBLE);
            TextView textView =  (TextView) layout.findViewById(ResourceIds.uploadSpeedValue);
            textView.setText(SpeedNotification.formatSpeed(uplink));

            if (rat > 0) {
                ImageView needleView = (ImageView) layout.findViewById(ResourceIds.uploadSpeedNeedle);
                int uplimit = SpeedNotification.getUplinkLimit(rat);
                int uplinkResource = SpeedNotification.getNeedleResource(uplimit, uplink);
                needleView.setImageResource(uplinkResource);
            }
        }

        CheckBox checkBox = (CheckBox) layout.findViewById(ResourceIds.enable_speed_notification);
        // The checked state is set before the listener is attached, so initialising it neither
        // writes the preference nor shows or cancels the notification.
        checkBox.setChecked(PrefStore.isSpeedNotification());

        checkBox.setOnCheckedChangeListener(new SpeedNotificationToggleListener(context));

        alertDialog.show();
    }
}
