/*
 * Lists the device's open TCP and UDP connections, IPv4 and IPv6, reloads the list on a timer, and
 * shows location details for a remote IP in a dialog. Connections are read from the "tcp", "tcp6",
 * "udp" and "udp6" tables, filtered by a stored selection, sorted and appended to the list
 * adapter. One static Handler carries every event back to handleMessage: code 600 drives the
 * periodic reload, and codes 100, 200 and 500 show a wait dialog, the lookup result or an error.
 * TmPreferences holds the refresh interval and the connection filter; the configuration dialog
 * writes them and each reload or reschedule reads them. onCreate must run first so that the
 * handler and adapter exist, and onDestroy clears the handler so the reload cycle stops.
 */
package com.tm.netstats;

import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.tm.database.AppHelper;
import com.tm.database.DialogFactory;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.ColorResources;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.chart.TabBarController;
import com.tm.usage.UsageInitializer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback of its own Handler, so every message from the timer or the IP lookup runs
 * on the UI thread in handleMessage.
 */
public class NetStatsActivity extends ListActivity implements Handler.Callback {
    /**
     * Shared by every instance: onCreate replaces it and onDestroy sets it to null, so
     * fetchServerInfo and case 600 see whichever activity created it last, or null once it has
     * been destroyed.
     */
    static Handler hndlr;

    ListView listView;
    /**
     * Holds the rows shown in the list; loadConnections only appends, so refreshNetStats and
     * onDestroy clear it.
     */
    ConnectionListAdapter adaptr;

    // Maps the spinner position to a refresh interval in milliseconds; -1 disables the automatic refresh.
    static void applyRefreshInterval(int position) {
        // Positions 0 to 4 are the inverse of the switch in showConfigurationDialog, so a value
        // round-trips; for example, position 3 stores 30000 and reading 30000 gives back position
        // 3. Position 5 and any other value store -1.
        switch (position) {
        case 0:
            TmPreferences.setNetStatsRefreshInterval(3000);
            break;
        case 1:
            TmPreferences.setNetStatsRefreshInterval(5000);
            break;
        case 2:
            TmPreferences.setNetStatsRefreshInterval(10000);
            break;
        case 3:
            TmPreferences.setNetStatsRefreshInterval(30000);
            break;
        case 4:
            TmPreferences.setNetStatsRefreshInterval(60000);
            break;
        default:
            TmPreferences.setNetStatsRefreshInterval(-1);
            break;
        }
    }

    /**
     * Filters only when the stored selection is non-zero, then sorts the merged list with
     * UidComparator before appending it. If all four tables are empty, or nothing passes the
     * filter, the adapter is left as it was.
     */
    static void loadConnections(NetStatsActivity activity) {
        List<ConnectionInfo> tcpConnections = ProcNetParser.readConnections("tcp");
        List<ConnectionInfo> tcp6Connections = ProcNetParser.readConnections("tcp6");
        List<ConnectionInfo> udpConnections = ProcNetParser.readConnections("udp");
        List<ConnectionInfo> udp6Connections = ProcNetParser.readConnections("udp6");
        List<ConnectionInfo> connections = new ArrayList<>();
        int selection = TmPreferences.getNetStatsSelection();
        if (selection != 0) {
            addFilteredConnections(connections, tcpConnections, selection);
            addFilteredConnections(connections, tcp6Connections, selection);
            addFilteredConnections(connections, udpConnections, selection);
            addFilteredConnections(connections, udp6Connections, selection);
        } else {
            connections.addAll(tcpConnections);
            connections.addAll(tcp6Connections);
            connections.addAll(udpConnections);
            connections.addAll(udp6Connections);
        }
        if (connections.size() > 0) {
            Collections.sort(connections, new UidComparator(activity));
            // Change notification is switched off during the loop so the list is told of the new
            // rows once, at the end, instead of once per added connection.
            activity.adaptr.setNotifyOnChange(false);
            Iterator<ConnectionInfo> iterator = connections.iterator();
            while (iterator.hasNext()) {
                activity.adaptr.add(iterator.next());
            }
            activity.adaptr.setNotifyOnChange(true);
            activity.adaptr.notifyDataSetChanged();
        }
    }

    /**
     * Names the fields requested for each IP and hands the static handler to IpLocationTask; if
     * the activity has been destroyed, that handler is null.
     */
    public static void fetchServerInfo(List<String> ipList) {
        String[] fields = new String[] { "ip", "cc", "cn", "rc", "r", "c", "lat", "lon", "ctc", "ct", "cnt", "o", "tz" };
        new IpLocationTask(ipList, fields, hndlr).execute();
    }

    /**
     * A null or empty input adds nothing. Filter 1 keeps states below 4 and filter 2 keeps states
     * of 4 or more, so a connection in state 3 passes only filter 1 and one in state 4 only filter
     * 2; any other filter value adds nothing.
     */
    static void addFilteredConnections(List<ConnectionInfo> result, List<ConnectionInfo> connections, final int filter) {
        if (connections == null || connections.size() <= 0) {
            return;
        }

        int connectionState;
        for (ConnectionInfo connInfo : connections) {
            connectionState = connInfo.getState();
            if (filter == 1 && connectionState < 4) {
                result.add(connInfo);
            } else if (filter == 2 && connectionState >= 4) {
                result.add(connInfo);
            }
        }
    }

    /**
     * The single failure path for the lookup: a missing bundle, an empty or null parse result, any
     * exception while building the dialog, and code 500 all end here.
     */
    private void showServerInfoError() {
        final DialogOptions options = new DialogOptions();
        options.setTitle("Remote server information");
        options.setMessage("No information available for the requested ip!");
        options.setPositiveListener(DialogHelper.createDismissListener());

        DialogHelper.showDialog(this, options);
    }

    /**
     * The adapter is emptied right away, while the reload is posted to the list view's queue and
     * runs later on the UI thread.
     */
    private void refreshNetStats() {
        adaptr.clear();
        listView.post(new RetryRefreshRunnable(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Shows a wait dialog; case 200 or case 500 dismisses it with DialogHelper.dismissDialog.
        case 100:
            DialogOptions dialogOptions = new DialogOptions();
            dialogOptions.setTitle(getString(StringIds.radioopt_speedo_wait_for_feedback));
            dialogOptions.setCancelListener(DialogHelper.createDismissListener());
            DialogFactory.createWaitDialog(this);
            break;
        // The wait dialog is dismissed before parsing, so it closes whether the result dialog or
        // the error dialog follows.
        case 200:
            DialogHelper.dismissDialog();

            try {
                Bundle bundle = msg.getData();

                if (bundle != null) {
                    List<IpLocationInfo> ipLocationList = IpLocationInfo.parseFeedback(bundle.getString("FEEDBACK_CONTENT"));
                    if (ipLocationList != null && !ipLocationList.isEmpty()) {
                        // Only the first parsed entry is shown, even if the feedback holds
                        // several.
                        IpLocationInfo ipLocInfo = ipLocationList.get(0);

                        final DialogOptions options = new DialogOptions();
                        options.setTitle("Remote Server Info");
                        options.setPositiveText("OK");
                        options.setPositiveListener(DialogHelper.createDismissListener());

                        // Each row below is made visible only when its value is non-null and
                        // non-empty; rows that are skipped keep the visibility set in the layout.
                        View v = LayoutInflater.from(this).inflate(LayoutIds.dialog_netstat_remote_server_info, null);
                        options.setContent(v);

                        String info = ipLocInfo.ip;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowIp)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.ip_txt)).setText(info);
                        }
                        info = ipLocInfo.countryCode;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowCountryCode)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.countryCode_txt)).setText(info);
                        }
                        info = ipLocInfo.countryName;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowCountryName)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.countryName_txt)).setText(info);
                        }
                        info = ipLocInfo.regionCode;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowRegionCode)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.regionCode_txt)).setText(info);
                        }
                        info = ipLocInfo.region;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowRegionName)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.regionName_txt)).setText(info);
                        }
                        info = ipLocInfo.city;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowCity)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.city_txt)).setText(info);
                        }
                        
                        TextView latitude_txt = null;
                        TextView longitude_txt = null;
                        Double value = ipLocInfo.latitude;
                        // A coordinate of exactly 0.0 is treated like a missing one, so a latitude
                        // of 0.0 leaves its row untouched.
                        if (value != null && value != 0.0) {
                            ((TableRow) v.findViewById(ResourceIds.rowLat)).setVisibility(View.VISIBLE);
                            latitude_txt = ((TextView) v.findViewById(ResourceIds.latitude_txt));
                            latitude_txt.setText(String.valueOf(value));
                        }
                        value = ipLocInfo.longitude;
                        if (value != null && value != 0.0) {
                            ((TableRow) v.findViewById(ResourceIds.rowLon)).setVisibility(View.VISIBLE);
                            longitude_txt = ((TextView) v.findViewById(ResourceIds.longitude_txt));
                            longitude_txt.setText(String.valueOf(value));
                        }
                        
                        // Runs only when both coordinates were shown. It reformats them to four
                        // decimals with US symbols, so the separator is always a dot: 48.137154
                        // becomes "48.1372". Because the pattern needs no integer digit, 0.5
                        // becomes ".5000".
                        if (latitude_txt != null && longitude_txt != null) {
                            final DecimalFormat formatter = new DecimalFormat("###.0000", new DecimalFormatSymbols(Locale.US));
                            String latString = formatter.format(ipLocInfo.latitude);
                            String lonString = formatter.format(ipLocInfo.longitude);

                            SpannableString latSpannable = new SpannableString(latString);
                            latSpannable.setSpan(new UnderlineSpan(), 0, latSpannable.length(), 0);
                            latitude_txt.setText(latSpannable);
                            latitude_txt.setTextColor(getResources().getColor(ColorResources.radioopt_cyan));

                            SpannableString lonSpannable = new SpannableString(lonString);
                            lonSpannable.setSpan(new UnderlineSpan(), 0, lonSpannable.length(), 0);
                            longitude_txt.setText(lonSpannable);
                            longitude_txt.setTextColor(getResources().getColor(ColorResources.radioopt_cyan));

                            // One listener instance is shared by both text views, so tapping
                            // either coordinate opens the same location.
                            final MapLocationClickListener mapClickListener = new MapLocationClickListener(this, ipLocInfo.latitude, ipLocInfo.longitude);
                            latitude_txt.setOnClickListener(mapClickListener);
                            longitude_txt.setOnClickListener(mapClickListener);
                        }
                        
                        info = ipLocInfo.organization;
                        // The organization value is placed in the row whose ids are rowZipCode and
                        // zipCode_txt, and the next two values go into the metro code and area
                        // rows.
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowZipCode)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.zipCode_txt)).setText(String.valueOf(info));
                        }
                        info = ipLocInfo.count;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowMetroCode)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.metroCode_txt)).setText(info);
                        }
                        info = ipLocInfo.timeZone;
                        if (info != null && info.length() > 0) {
                            ((TableRow) v.findViewById(ResourceIds.rowArea)).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(ResourceIds.areaCode_txt)).setText(info);
                        }

                        // The dialog is shown only after every row has been filled in.
                        DialogHelper.showDialog(this, options);
                    } else {
                        showServerInfoError();
                    }
                } else {
                    showServerInfoError();
                }
            } catch(Exception e) {
                showServerInfoError();
            }
            break;
        // Dismisses the wait dialog and shows the error dialog without reading any data from the
        // message.
        case 500:
            DialogHelper.dismissDialog();
            showServerInfoError();
            break;
        case 600:
            // The reload runs before the interval is checked, so a 600 message always refreshes
            // the list once, even when the automatic refresh is off.
            refreshNetStats();
            if (TmPreferences.getNetStatsRefreshInterval() > 0) {
                if (hndlr != null) {
                    // Removing pending 600 messages before queuing the next one keeps at most one
                    // refresh scheduled; with an interval of 5000, the next reload runs about 5 s
                    // later.
                    hndlr.removeMessages(600);
                    hndlr.sendEmptyMessageDelayed(600, TmPreferences.getNetStatsRefreshInterval());
                }
            } else {
                // An interval of zero or less, such as the -1 stored for "off", cancels any
                // pending refresh and ends the cycle.
                if (hndlr != null) {
                    hndlr.removeMessages(600);
                }
            }
            break;
        }
        // Returning false lets Handler's own handleMessage run as well; for a plain Handler
        // created with a callback, that method does nothing.
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_netstats);

        UsageInitializer.init(this);

        hndlr = new Handler(this);
        long refreshValue = TmPreferences.getNetStatsRefreshInterval();
        // The first timer tick is sent with the stored interval. Handler treats a negative delay
        // as zero, so with -1 the first reload runs at once and case 600 then stops the cycle.
        hndlr.sendEmptyMessageDelayed(600, refreshValue);

        listView = getListView();

        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        // Built with the application's package manager; the list view must get this adapter before
        // any reload appends to it.
        adaptr = new ConnectionListAdapter(this, LayoutIds.elem_netstats_entry, packageManager);
        listView.setAdapter(adaptr);
        listView.setTextFilterEnabled(true);

        // The first load is posted so that it runs after onCreate returns, on the UI thread, using
        // the adapter set just above.
        listView.post(new RefreshRunnable(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the rows still held by the adapter when the activity ends.
        if (adaptr != null) {
            adaptr.clear();
        }

        if (hndlr != null) {
            // Queued messages are removed so they are not delivered to this activity, and
            // clearing the field stops rescheduling.
            hndlr.removeCallbacksAndMessages(null);
            hndlr = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        TabBarController.getInstance(this).setup();
        
        ImageView openMapView = (ImageView) this.findViewById(ResourceIds.netstats_openMapView);
        ImageView refresh = (ImageView) this.findViewById(ResourceIds.netstats_refresh);
        ImageView settings = (ImageView) this.findViewById(ResourceIds.netstats_settings);
        
        // On API 11 and later, two icons get an alpha of 204 out of 255, which matches the CC
        // alpha in "#CCFFFFFF". The settings icon, and all three icons on older versions, are
        // tinted with that color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            openMapView.setAlpha(204);
            refresh.setAlpha(204);
            settings.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
        } else {
            openMapView.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
            refresh.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
            settings.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view is ignored, and the reload is the
     * same as the timer's.
     */
    public void refreshNetStats(final View view) {
        refreshNetStats();
    }

    /**
     * Builds a dialog with two spinners, one for the refresh interval and one for the connection
     * filter, and preselects each from the stored preferences.
     */
    public void showConfigurationDialog(View view) {
        final DialogOptions options = new DialogOptions();
        options.setTitle("Netstats Configuration");
        options.setPositiveText(getString(StringIds.radioopt_general_ok));
        options.setPositiveListener(DialogHelper.createDismissListener());

        View content = LayoutInflater.from(this).inflate(LayoutIds.dialog_netstats_configuration, null);
        options.setContent(content);

        Spinner speedSpinner = (Spinner) content.findViewById(ResourceIds.spinner_netstats_refresh_interval);
        ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(this.getApplicationContext(), PreferenceResources.radioopt_netstats_update_interval, LayoutIds.elem_settings_wizzard_simple_spinner_item);
        speedAdapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
        speedSpinner.setAdapter(speedAdapter);

        int speedAdapterPosition;
        // The inverse of applyRefreshInterval: 10000 selects position 2, and any interval not in
        // the list, including -1, selects position 5.
        switch (TmPreferences.getNetStatsRefreshInterval()) {
        case 3000:
            speedAdapterPosition = 0;
            break;
        case 5000:
            speedAdapterPosition = 1;
            break;
        case 10000:
            speedAdapterPosition = 2;
            break;
        case 30000:
            speedAdapterPosition = 3;
            break;
        case 60000:
            speedAdapterPosition = 4;
            break;
        default:
            speedAdapterPosition = 5;
            break;
        }

        speedSpinner.setSelection(speedAdapterPosition);
        // The listener receives the starting position as well as the activity.
        speedSpinner.setOnItemSelectedListener(new SpinnerPositionListener(this, speedAdapterPosition));

        Spinner techSpinner = (Spinner) content.findViewById(ResourceIds.spinner_netstats_connection);
        ArrayAdapter<CharSequence> techAdapter = ArrayAdapter.createFromResource(this.getApplicationContext(), PreferenceResources.radioopt_netstats_selection, LayoutIds.elem_settings_wizzard_simple_spinner_item);
        techAdapter.setDropDownViewResource(LayoutIds.elem_settings_wizzard_custom_spinner);
        techSpinner.setAdapter(techAdapter);

        int techos = TmPreferences.getNetStatsSelection();
        // The stored selection is used directly as the spinner position; 0 shows all connections
        // and 1 or 2 filters them in loadConnections.
        techSpinner.setSelection(techos);
        techSpinner.setOnItemSelectedListener(new PreferenceSelectionListener(this));

        DialogHelper.showDialog(this, options);
    }

    /**
     * Opens NetStatsMapActivity; this activity and its timer keep running underneath it.
     */
    public void showMap(View view) {
        AppHelper.startActivityOfClass(this, NetStatsMapActivity.class);
    }
}
