/*
 * Builds the speedometer's digit row once the speedometer view has been measured. It removes
 * itself first so it runs once, then creates six NumberViews (three digit images, a comma, two
 * more digit images) in a horizontal LinearLayout below speedo_center. It also adds a cyan, bold,
 * 14 dp sans-serif label above speedo_center, and both are offset in proportion to the measured
 * width. After that it sends message 101 to the engine handler. Any exception is printed and
 * logged, and the remaining steps are skipped.
 */
package com.dalvetix;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;

final class SpeedometerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SpeedTestActivity activity;

    SpeedometerLayoutListener(SpeedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so later layout passes don't add a second digit row; the width is only
        // known once layout has run.
        activity.speedoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int speedoWidth = activity.speedoView.getMeasuredWidth();

        // Kept on the activity so other code can change the images; index 3 is the comma, and 0 to
        // 2 and 4 to 5 start as the "00" image.
        activity.numbers = new NumberView[6];

        try {
            activity.numbers[0] = new NumberView(activity, 1);
            activity.numbers[0].setImageResource(Drawable2.speedometer_number_00);

            activity.numbers[1] = new NumberView(activity, 1);
            activity.numbers[1].setImageResource(Drawable2.speedometer_number_00);

            activity.numbers[2] = new NumberView(activity, 1);
            activity.numbers[2].setImageResource(Drawable2.speedometer_number_00);

            activity.numbers[3] = new NumberView(activity, 2);
            activity.numbers[3].setImageResource(Drawable2.speedometer_comma);

            activity.numbers[4] = new NumberView(activity, 1);
            activity.numbers[4].setImageResource(Drawable2.speedometer_number_00);

            activity.numbers[5] = new NumberView(activity, 1);
            activity.numbers[5].setImageResource(Drawable2.speedometer_number_00);

            RelativeLayout layout = (RelativeLayout) activity.findViewById(ResourceIds.speedometerR);

            activity.linLayout = new LinearLayout(activity);

            LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The top margin scales with the width: for a width of 960 it is 960 * 73 / 480 = 146
            // px. Multiplying before dividing keeps the integer result from being truncated early.
            params1.setMargins(0, speedoWidth * 73 / 480, 0, 0);
            // Depends on a view with id speedo_center inside the speedometerR RelativeLayout.
            params1.addRule(RelativeLayout.BELOW, ResourceIds.speedo_center);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

            activity.linLayout.setLayoutParams(params1);
            // The id lets other code find the container through ResourceIds.numbercontainer.
            activity.linLayout.setId(ResourceIds.numbercontainer);

            layout.addView(activity.linLayout);

            activity.linLayout.addView(activity.numbers[0]);
            activity.linLayout.addView(activity.numbers[1]);
            activity.linLayout.addView(activity.numbers[2]);
            activity.linLayout.addView(activity.numbers[3]);
            activity.linLayout.addView(activity.numbers[4]);
            activity.linLayout.addView(activity.numbers[5]);

            TextView textView = new TextView(activity);

            LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The bottom margin scales the same way: for a width of 960 it is 960 * 60 / 480 = 120
            // px.
            params2.setMargins(0, 0, 0, speedoWidth * 60 / 480);
            params2.addRule(RelativeLayout.ABOVE, ResourceIds.speedo_center);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

            textView.setLayoutParams(params2);
            textView.setTextColor(activity.getResources().getColor(ColorResources.radioopt_cyan));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            textView.setId(ResourceIds.textview_speedo);

            layout.addView(textView);

            // Sent only after both views are in place, 200 ms later; if any step above throws, the
            // message is never sent.
            activity.engine.handler.sendEmptyMessageDelayed(101, 200);
        } catch (Exception e) {
            // Views added before the failure stay in the layout.
            e.printStackTrace();
            CoreMediator.logError(e);
        }
    }
}
