/*
 * Builds each row of the speed-test history list from a SpeedTestResult2: a network icon and
 * label, the date and time, download and upload speeds and a ping summary. A result's flag,
 * toggled by tapping, decides whether the row also shows a detail block. That block holds ping
 * statistics, website data, coordinates and three rating bars. SpeedTestHelper.isDownloadFaster
 * chooses which of two sets of four stored values feeds the ping fields. Values stored as zero or
 * empty are shown as a shared not-available string.
 */
package com.dalvetix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

final class HistoryListAdapter extends ArrayAdapter
{
    /**
     * Layout resource inflated for each new row.
     */
    private final int layoutResId;
    /**
     * Ping figures use one decimal, always formatted with Locale.US, e.g. 12.34 shows as 12.3.
     */
    private static String valueFormat;
    /**
     * Coordinates show at most three decimals with no grouping, e.g. 48.20849 shows as 48.208.
     */
    private static String decimalPattern;
    private Context context;
    
    static {
        HistoryListAdapter.valueFormat = "%.1f";
        HistoryListAdapter.decimalPattern = "###.###";
    }
    
    public HistoryListAdapter(final Context context, final int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.context = context;
    }
    
    /**
     * A rating of 0 to 4 maps to the images result_1 to result_5; -1 and any value outside 0 to 4
     * get result_0.
     */
    private Drawable getRatingDrawable(final int n) {
        Drawable drawable = null;
        switch (n) {
            default:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_0);
                break;
            case -1:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_0);
                break;
            case 0:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_1);
                break;
            case 1:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_2);
                break;
            case 2:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_3);
                break;
            case 3:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_4);
                break;
            case 4:
                drawable = this.getContext().getResources().getDrawable(R.drawable.result_5);
                break;
        }
        return drawable;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final Resources resources = this.context.getResources();
        final String string = this.getContext().getString(R.string.radioopt_speedo_history_location_na);
        final SpeedTestResult2 speedTestResult = (SpeedTestResult2)this.getItem(n);
        // A row is inflated only when no recycled view is passed in; otherwise the widgets of the
        // old view are overwritten below.
        if (inflate == null) {
            inflate = ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, null, false);
        }
        final ImageView imageView = (ImageView)inflate.findViewById(R.id.network_type_icon);
        final TextView textView = (TextView)inflate.findViewById(R.id.network);
        // Network types other than mobile and wlan leave the label empty.
        String string2 = "";
        if (speedTestResult.getNetworkType().equals("mobile")) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_tower));
            string2 = resources.getString(R.string.radioopt_general_mobile) + " - " + speedTestResult.getNetworkName();
        }
        else if (speedTestResult.getNetworkType().equals("wlan")) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_wifi));
            string2 = resources.getString(R.string.radioopt_general_wifi);
            // Wi-Fi rows append the network name only when one is stored, so an unnamed Wi-Fi
            // shows just the Wi-Fi label.
            if (speedTestResult.getNetworkName() != null && !speedTestResult.getNetworkName().equals("")) {
                string2 = string2 + " - " + speedTestResult.getNetworkName();
            }
        }
        textView.setText(string2);
        final TextView textView2 = (TextView)inflate.findViewById(R.id.network_detail);
        // The detail line falls back to the not-available text when the stored name is empty.
        if (!speedTestResult.getNetworkName().equals("")) {
            textView2.setText(speedTestResult.getNetworkName());
        }
        else {
            textView2.setText(string);
        }
        // The unit gets a leading space and is appended to every ping and website time.
        final String string3 = " " + resources.getString(R.string.radioopt_speedo_history_unit_ms);
        final TextView textView3 = (TextView)inflate.findViewById(R.id.date);
        final long t = speedTestResult.getTimestamp();
        // Date and time follow the device's own date and time format settings, joined by a
        // vertical bar.
        textView3.setText(DateFormat.getDateFormat(this.context).format(new Date(t)) + " | " + DateFormat.getTimeFormat(this.context).format(new Date(t)));
        ((TextView)inflate.findViewById(R.id.speed)).setText(SpeedTestHelper.formatSpeedMbps(this.context, speedTestResult.getDownloadSpeed(), 1));
        ((TextView)inflate.findViewById(R.id.speed_upload)).setText(SpeedTestHelper.formatSpeedMbps(this.context, speedTestResult.getUploadSpeed(), 1));
        // When isDownloadFaster returns true, the ping fields use avgHigh, minHigh and the ping
        // download and upload speeds. Otherwise they use downloadAvgLow, minLow, httpPingMax and
        // stddevLow. n3 feeds both the summary and the minimum field.
        final boolean downloadFaster = SpeedTestHelper.isDownloadFaster(speedTestResult);
        final double j = speedTestResult.getAvgHigh();
        final double y = speedTestResult.getMinHigh();
        final double k = speedTestResult.getPingDownloadSpeed();
        final double l = speedTestResult.getPingUploadSpeed();
        double n2 = j;
        double n3 = y;
        double n4 = k;
        double n5 = l;
        if (!downloadFaster) {
            n2 = speedTestResult.getDownloadAvgLow();
            n3 = speedTestResult.getMinLow();
            n4 = speedTestResult.getHttpPingMax();
            n5 = speedTestResult.getStddevLow();
        }
        final TextView textView4 = (TextView)inflate.findViewById(R.id.ping);
        // Zero counts as not measured and shows the not-available text; otherwise the value is
        // truncated to an integer, e.g. 23.9 shows as 23 followed by the unit.
        if (n3 != 0.0) {
            textView4.setText(Integer.toString((int)n3) + string3);
        }
        else {
            textView4.setText(string);
        }
        // Only the expanded state fills the detail fields. A collapsed row just hides them.
        final boolean w = speedTestResult.isFlagged();
        if (w) {
            ((ImageView)inflate.findViewById(R.id.toggle_history_icon)).setImageDrawable(resources.getDrawable(R.drawable.ic_collapse));
            ((TextView)inflate.findViewById(R.id.expand_txt)).setText(resources.getText(R.string.radioopt_speedo_history_hide));
            inflate.findViewById(R.id.expanded_history_layout).setVisibility(View.VISIBLE);
            // The location area opens the map only when both coordinates are non-zero. Otherwise
            // its listener is set to null, so a recycled row does not keep the previous item's
            // listener.
            if (speedTestResult.getLatitude() != 0.0 && speedTestResult.getLongitude() != 0.0) {
                inflate.findViewById(R.id.location_layout).setOnClickListener(new LocationClickListener(speedTestResult));
            }
            else {
                inflate.findViewById(R.id.location_layout).setOnClickListener(null);
            }
            ((TextView)inflate.findViewById(R.id.filesize)).setText(SpeedTestHelper.formatBytes(this.context, speedTestResult.getRating(), 0));
            ((TextView)inflate.findViewById(R.id.filesize_upload)).setText(SpeedTestHelper.formatBytes(this.context, speedTestResult.getConnectionTypeLevel(), 0));
            final TextView textView5 = (TextView)inflate.findViewById(R.id.pingmin);
            // Same value as the summary, but with one decimal instead of truncation, e.g. 23.9
            // stays 23.9.
            if (n3 != 0.0) {
                textView5.setText(String.format(Locale.US, HistoryListAdapter.valueFormat, n3) + string3);
            }
            else {
                textView5.setText(string);
            }
            final TextView textView6 = (TextView)inflate.findViewById(R.id.pingavg);
            if (n2 != 0.0) {
                textView6.setText(String.format(Locale.US, HistoryListAdapter.valueFormat, n2) + string3);
            }
            else {
                textView6.setText(string);
            }
            final TextView textView7 = (TextView)inflate.findViewById(R.id.pingmax);
            if (n4 != 0.0) {
                textView7.setText(String.format(Locale.US, HistoryListAdapter.valueFormat, n4) + string3);
            }
            else {
                textView7.setText(string);
            }
            final TextView textView8 = (TextView)inflate.findViewById(R.id.pingstddev);
            if (n5 != 0.0) {
                textView8.setText(String.format(Locale.US, HistoryListAdapter.valueFormat, n5) + string3);
            }
            else {
                textView8.setText(string);
            }
            final String c = speedTestResult.getOperator();
            final TextView textView9 = (TextView)inflate.findViewById(R.id.website);
            if (c != null && !c.equals("")) {
                textView9.setText(c.replace("http://", ""));
            }
            else {
                textView9.setText(string);
            }
            final int e = speedTestResult.getWebsiteTime();
            final TextView textView10 = (TextView)inflate.findViewById(R.id.website_time);
            if (e != 0) {
                textView10.setText(String.valueOf(e) + string3);
            }
            else {
                textView10.setText(string);
            }
            final int d = speedTestResult.getWebsiteSize();
            final TextView textView11 = (TextView)inflate.findViewById(R.id.website_size);
            if (d != 0) {
                textView11.setText(String.valueOf(d) + resources.getString(R.string.radioopt_speedo_history_unit_kB));
            }
            else {
                textView11.setText(string);
            }
            final double v = speedTestResult.getLatitude();
            final double u = speedTestResult.getLongitude();
            final TextView textView12 = (TextView)inflate.findViewById(R.id.map_latlng_txt);
            // Zero in either coordinate counts as no location, the same test that sets the click
            // listener above.
            if (v != 0.0 && u != 0.0) {
                // Locale.US keeps a dot as the decimal mark whatever the device locale is.
                final DecimalFormat decimalFormat = new DecimalFormat(HistoryListAdapter.decimalPattern, new DecimalFormatSymbols(Locale.US));
                textView12.setText(decimalFormat.format(v) + " | " + decimalFormat.format(u));
            }
            else {
                textView12.setText(string);
            }
            ((ImageView)inflate.findViewById(R.id.rating_download_bar)).setImageDrawable(this.getRatingDrawable(SpeedTestHelper.getSpeedRating(speedTestResult.getDownloadSpeed(), speedTestResult.getDownloadFeedback())));
            ((ImageView)inflate.findViewById(R.id.rating_upload_bar)).setImageDrawable(this.getRatingDrawable(SpeedTestHelper.getSpeedRating(speedTestResult.getUploadSpeed(), speedTestResult.getUploadFeedback())));
            ((ImageView)inflate.findViewById(R.id.rating_ping_bar)).setImageDrawable(this.getRatingDrawable(SpeedTestHelper.getInverseRating((int)n3, speedTestResult.getPingFeedback())));
        }
        else {
            ((ImageView)inflate.findViewById(R.id.toggle_history_icon)).setImageDrawable(resources.getDrawable(R.drawable.ic_expand));
            ((TextView)inflate.findViewById(R.id.expand_txt)).setText(resources.getText(R.string.radioopt_speedo_history_showMore));
            // GONE rather than INVISIBLE, so a collapsed row takes no space for the hidden block.
            inflate.findViewById(R.id.expanded_history_layout).setVisibility(View.GONE);
        }
        return inflate;
    }
}
