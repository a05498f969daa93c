/*
 * Shows how the device's own signal and data compare with other users as signal-bar icons, and
 * loads a coverage heatmap page into a WebView. onCreate wires the views, registers a
 * QualityRefreshListener with SignalStore and starts a HeatmapUrlTask that reports back through
 * the Handler. handleMessage turns code 200 into a resolved map URL, 500 into the default URL and
 * 19 into an icon refresh. onResume and focus changes refresh the icons when the connect-test
 * preference is on; otherwise the signal rows are hidden and the listener is removed. onDestroy
 * detaches the listener and destroys the WebView.
 */
package com.tm.quality;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tm.chart.TabBarController;
import com.tm.corelib.UsageTracker;
import com.tm.database.AppHelper;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.network.TelephonyManagerProvider;
import com.tm.network.TelephonyProvider;
import com.tm.prefs.local.PrefStore;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.signal.SignalChangeListener;
import com.tm.signal.SignalStore;
import com.tm.usage.UsageInitializer;

import org.json.JSONArray;

public class QualityActivity extends Activity implements Handler.Callback {

	protected final String logTag = "RO.QualityActivity";

	/**
	 * May be null when CoreMediator has no instance; both refresh methods dereference it.
	 */
	CoreMediator monitor;

	private ImageView signalMeView;
	private ImageView dataMeView;
	private ImageView signalOthersView;
	private ImageView dataOthersView;

	/**
	 * Created in onCreate before the heatmap task starts, so the task's reply always has a target.
	 */
	Handler handler;

	UsageTracker dataStats;

	/**
	 * Set only when message 200 arrives; onResume reloads the map only once it is non-empty.
	 */
	String coverageUrl;

	Runnable refreshTask;

	SignalChangeListener signalListener;

	WebView heatmapView;

	ProgressBar loadingBar;

	/**
	 * Thresholds are strict, so exactly 70.0 gives ic_network_3, not ic_network_4, and 10.0 or
	 * less gives ic_network_0.
	 */
	private Drawable iconForPercent(final double value) {
		if (value > 90.0) {
			return getResources().getDrawable(Drawable2.ic_network_5);
		} else if (value > 70.0) {
			return getResources().getDrawable(Drawable2.ic_network_4);
		} else if (value > 50.0) {
			return getResources().getDrawable(Drawable2.ic_network_3);
		} else if (value > 30.0) {
			return getResources().getDrawable(Drawable2.ic_network_2);
		} else if (value > 10.0) {
			return getResources().getDrawable(Drawable2.ic_network_1);
		} else {
			return getResources().getDrawable(Drawable2.ic_network_0);
		}
	}

	final void refreshSignalIcons() {

		final Double sigQuality = monitor.getSignalStrength();

		// Null and -99.0 both count as no reading and show the calc icon.
		if (sigQuality != null && sigQuality != -99.0) {
			signalMeView.setImageDrawable(iconForPercent(sigQuality));
		} else {
			signalMeView.setImageDrawable(getResources().getDrawable(
					Drawable2.calc));
		}

		final double[] sigOthers = monitor.getFlags().getSignalRatios();

		if (sigOthers != null) {
			// Index 1 is a 0..1 ratio scaled to percent; 0.75 becomes 75 and shows ic_network_4.
			final double val = sigOthers[1] * 100;

			signalOthersView.setImageDrawable(iconForPercent(val));
		} else {
			signalOthersView.setImageDrawable(getResources().getDrawable(
					Drawable2.calc));
		}
	}

	/**
	 * Builds the query from location and SIM codes, Base64-encodes the whole string and puts it
	 * after "?" as one opaque token.
	 */
	private void loadCoverageMap(final String url) {
		String params = "legendoff=0";

		final Location loc = CoreMediator.getLastLocation();
		if (loc != null) {
			final double lat = loc.getLatitude();
			final double lon = loc.getLongitude();

			// A coordinate of exactly 0 on either axis drops both, leaving only legendoff=0.
			if (lat != 0.0 && lon != 0.0) {
				params = "legendoff=0&lat=" + lat + "&lon=" + lon;
			}
		}

		final int[] mccMnc = NetworkUtils.getSimMccMnc();
		// MCC and MNC are added only when both are positive, for example "&mcc=123&mnc=45".
		if (mccMnc[0] > 0 && mccMnc[1] > 0) {
			params += "&mcc=" + mccMnc[0] + "&mnc=" + mccMnc[1];
		}

		if (params.length() > 0) {
			params = "?" + Base64.encodeToString(params.getBytes(),
					Base64.URL_SAFE);
		}

		/*
		 * Do not load website if there is no Internet connection
		 */
		if (NetworkUtils.isNetworkConnected()) {
			// heatmapView is null after onDestroy, so a late message does not load into a
			// destroyed view.
			if (heatmapView != null) {
				heatmapView.loadUrl(url + "/index.html" + params);
			}
		} else {
			final DialogOptions options = new DialogOptions();
			options.setTitle(getString(StringIds.radioopt_apps_nodataavailable));
			options.setMessage(getString(StringIds.radioopt_network_coverage_dialog_content));
			options.setPositiveListener(DialogHelper.createDismissListener());
			DialogHelper.showDialog(this, options);

			// Without a connection nothing loads, so the loading bar shown in onResume is hidden
			// here.
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the configured map URL, or picks one from a JSON array config by MCC. It falls back to
	 * the default URL on a null or empty config, no matching entry, or any parse error.
	 */
	private static String findCoverageUrl(final String jsonConfig) {
		// The default comes from the core config and is kept when no entry matches.
		String coverageUrl = CoreMediator.getConfig().getString("core.url.coveragemap", "http://coverage-maps.example/maps/coverage");
		try {
			if (jsonConfig != null && jsonConfig.length() > 0) {
				// "heatmap_url" holds the map's URL itself, or a JSON array of entries by MCC
				if (!jsonConfig.trim().startsWith("[")) {
					// A value not starting with "[" is taken as the map URL itself, trimmed.
					return jsonConfig.trim();
				}
				final int[] mccMnc = NetworkUtils.getSimMccMnc();

				// The SIM MCC is the key unless the config asks for the telephony MCC; a
				// non-numeric telephony MCC keeps the SIM value.
				int operatorId = mccMnc[0];

				if (CoreMediator.getConfig() != null) {
					if (CoreMediator.getConfig().useTelephonyMcc()) {
						final TelephonyProvider telephonyProvider = new TelephonyManagerProvider(
								CoreMediator.getTelephonyManager());
						final String mccString = telephonyProvider.getMcc();
						try {
							operatorId = Integer
									.valueOf(mccString);
						} catch (final NumberFormatException e) {
							// keep the MCC from the network
						}
					}
				}

				// entries are "<mcc or mcc range>;<url>;..."
				final JSONArray coverageMapping = new JSONArray(jsonConfig);
				for (int i = 0; i < coverageMapping.length(); ++i) {
					final String[] idUrl = coverageMapping.get(i).toString()
							.split(";");
					// Entries with fewer than three fields are skipped.
					if (idUrl.length > 2) {
						// An id longer than 4 characters is a range: the first three digits are
						// the low bound and the rest the high bound, so "200299" matches 200
						// through 299.
						if (idUrl[0].length() > 4) {
							final int lowId = Integer.parseInt(idUrl[0]
									.substring(0, 3));
							final int hiId = Integer.parseInt(idUrl[0]
									.substring(3));
							if (operatorId >= lowId && operatorId <= hiId) {
								coverageUrl = idUrl[1];
								// The first matching entry wins, so earlier entries take priority
								// over overlapping later ones.
								break;
							}
						} else {
							if (Integer.parseInt(idUrl[0]) == operatorId) {
								coverageUrl = idUrl[1];
								break;
							}
						}
					}
				}
			}
		} catch (final Exception e) {
			// A malformed entry ends the whole scan, so matching entries after it are never
			// reached.
			CoreMediator.logError(e);
		}
		return coverageUrl;
	}

	final void refreshDataIcons() {

		final Double dataQuality = dataStats.getUsagePercent();

		if (dataQuality != null) {
			dataMeView.setImageDrawable(iconForPercent(dataQuality));
		} else {
			dataMeView.setImageDrawable(getResources().getDrawable(
					Drawable2.calc));
		}

		// Drop rates are inverted into a quality percent: a rate of 0.2 becomes 80 and shows
		// ic_network_4.
		final double[] dropRates = monitor.getFlags().getDropRates();

		if (dropRates != null) {
			double tmp = dropRates[1] * 100;
			tmp = 100 - tmp;

			dataOthersView.setImageDrawable(iconForPercent(tmp));
		} else {
			dataOthersView.setImageDrawable(getResources().getDrawable(
					Drawable2.calc));
		}
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Reports the view before any layout work.
		AppHelper.onQualityViewed();

		handler = new Handler(this);

		setContentView(LayoutIds.activity_quality);

		UsageInitializer.init(this);

		signalMeView = (ImageView) findViewById(ResourceIds.quality_signal_me_iv);
		signalOthersView = (ImageView) findViewById(ResourceIds.quality_signal_others_iv);
		dataMeView = (ImageView) findViewById(ResourceIds.quality_data_me_iv);
		dataOthersView = (ImageView) findViewById(ResourceIds.quality_data_others_iv);

		// 178 of 255 dims the other users' icons to about 70% opacity, on SDK levels above 10
		// only.
		if (Build.VERSION.SDK_INT > 10) {
			signalOthersView.setAlpha(178);
			dataOthersView.setAlpha(178);
		}

		// Without the tmplus flag, the failure entry and its table row are hidden.
		if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			findViewById(ResourceIds.new_failure).setVisibility(View.GONE);
			findViewById(ResourceIds.tableRow2).setVisibility(View.GONE);
		}

		loadingBar = (ProgressBar) findViewById(ResourceIds.progressBar);

		monitor = CoreMediator.getInstance();

		// The refresh listener is registered only when the mediator exists, because refreshing
		// reads from it.
		if (monitor != null) {
			signalListener = new QualityRefreshListener(this);

			SignalStore.setListener(signalListener);
		}

		heatmapView = (WebView) findViewById(ResourceIds.webview_heatmap);

		if (heatmapView != null) {
			final WebSettings settings = heatmapView.getSettings();
			settings.setJavaScriptEnabled(true);
			heatmapView.setVisibility(View.INVISIBLE);
		}

		heatmapView.setWebViewClient(new QualityWebViewClient(this));

		// The map loads only once the task answers through the handler with code 200 or 500.
		new HeatmapUrlTask(handler).execute();
	}

	/* Release the heatmap WebView */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops SignalStore from calling back into this finished activity.
		SignalStore.setListener((SignalChangeListener) null);
		if (heatmapView != null) {
			heatmapView.clearCache(true);
			heatmapView.removeAllViews();
			heatmapView.destroy();
			// Nulling the field makes loadCoverageMap skip the view from now on.
			heatmapView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final TabBarController tbController = TabBarController.getInstance(this);
		tbController.setup();

		// A new incident thread starts on every resume.
		new IncidentUpdateThread(this).start();

		// dataStats is first assigned here, so refreshDataIcons cannot run before the first
		// onResume.
		dataStats = UsageTracker.getInstance();


		if (PrefStore.isConnectTest()) {
			SignalStore.setListener(signalListener);

			refreshSignalIcons();
			refreshDataIcons();
		} else {
			hideSignalRows();
		}

		if (heatmapView != null && loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		// On the first resume the URL is usually still empty, so the map waits for message 200.
		if (coverageUrl != null && coverageUrl.length() > 0) {
			loadCoverageMap(coverageUrl);
		}

		return;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on both gaining and losing focus.
		if (PrefStore.isConnectTest()) {
			refreshSignalIcons();
			refreshDataIcons();
		}
	}

	public boolean handleMessage(final Message msg) {

        // Code 19 refreshes or hides the signal rows, 500 loads the default map and 200 resolves
        // the map from config; other codes are ignored. The method always returns false.
        switch(msg.what) {
            case 19:
                if(PrefStore.isConnectTest()) {
                    refreshSignalIcons();
                    refreshDataIcons();
                } else {
                    hideSignalRows();
                }
                break;
            case 500:
                loadCoverageMap(CoreMediator.getConfig().getString("core.url.coveragemap", "http://coverage-maps.example/maps/coverage"));
                break;
            case 200:
                final Bundle bundle = msg.getData();
                // A 200 message without config data falls back to the default URL and leaves
                // coverageUrl unset, so onResume will not reload it.
                if(bundle != null && bundle.containsKey("KEY_CONFIG_DATA")) {
                    coverageUrl = findCoverageUrl(bundle.getString("KEY_CONFIG_DATA"));
                    loadCoverageMap(coverageUrl);
                } else {
                    loadCoverageMap(CoreMediator.getConfig().getString("core.url.coveragemap", "http://coverage-maps.example/maps/coverage"));
                }
                break;
        }
		return false;
	}

    /**
     * Also removes the SignalStore listener, so no further refreshes arrive while the rows are
     * hidden.
     */
    private void hideSignalRows() {
        findViewById(ResourceIds.tableRow3).setVisibility(View.GONE);
        findViewById(ResourceIds.tableRow4).setVisibility(View.GONE);
        SignalStore.setListener((SignalChangeListener) null);
    }

	/**
	 * Opens the user quality feedback screen.
	 */
	public void onClickUserQualityFeedback(View v) {
		Intent i = new Intent(getApplicationContext(), QualityUserFeedback.class);
		startActivity(i);
	}
}
