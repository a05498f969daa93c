/*
 * Static helpers for the app's screens: they count how often each section is opened in PrefStore,
 * read the package version, check the SIM operator code, read asset text, build an email share
 * intent, set period and usage labels, open the setup wizard and what's-new dialog, and pick
 * widget layouts. The version fields are overwritten by loadPackageInfo on each getter call. The
 * icon maps are static but filled only by the constructor, which picks one layout set from the
 * core.flag.tmplus config flag; getWidgetIcon then reads them by the stored widget style.
 */
package com.tm.database;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.TmPreferences;
import com.tm.prefs.local.wizard.SetupWizardActivity;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class AppHelper {
	/**
	 * Written by loadPackageInfo, which each getter calls before reading these fields.
	 */
	private static String appVersionName;
	private static int appVersionCode;
	/**
	 * Maps from icon type to widget layout id, one per style; the constructor fills either the two
	 * tmplus maps or the two plain ones, and iconsByType maps style 0 or 1 to one of them.
	 */
	private static SparseIntArray tmPlusBlueIcons = new SparseIntArray();
	private static SparseIntArray blueIcons = new SparseIntArray();
	private static SparseIntArray tmPlusGrayIcons = new SparseIntArray();
	private static SparseIntArray grayIcons = new SparseIntArray();
	private static HashMap iconsByType = new HashMap();

	/**
	 * Only this constructor fills the icon maps, so getWidgetIcon needs an instance created first.
	 * Both sets cover icon types 0 to 3; they differ in the layout of type 0.
	 */
	public AppHelper() {
		if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			tmPlusBlueIcons.append(0, LayoutIds.appwidget_provider_tmplus_blue);
			tmPlusBlueIcons.append(1, LayoutIds.appwidget_provider_small_blue);
			tmPlusBlueIcons
					.append(2, LayoutIds.appwidget_provider_small_voice_blue);
			tmPlusBlueIcons.append(3, LayoutIds.appwidget_provider_small_sms_blue);
			tmPlusGrayIcons.append(0, LayoutIds.appwidget_provider_tmplus_gray);
			tmPlusGrayIcons.append(1, LayoutIds.appwidget_provider_small_gray);
			tmPlusGrayIcons
					.append(2, LayoutIds.appwidget_provider_small_voice_gray);
			tmPlusGrayIcons.append(3, LayoutIds.appwidget_provider_small_sms_gray);
			iconsByType.put(0, tmPlusBlueIcons);
			iconsByType.put(1, tmPlusGrayIcons);
		} else {
			blueIcons.append(0, LayoutIds.appwidget_provider_blue);
			blueIcons.append(1, LayoutIds.appwidget_provider_small_blue);
			blueIcons.append(2, LayoutIds.appwidget_provider_small_voice_blue);
			blueIcons.append(3, LayoutIds.appwidget_provider_small_sms_blue);
			grayIcons.append(0, LayoutIds.appwidget_provider_gray);
			grayIcons.append(1, LayoutIds.appwidget_provider_small_gray);
			grayIcons.append(2, LayoutIds.appwidget_provider_small_voice_gray);
			grayIcons.append(3, LayoutIds.appwidget_provider_small_sms_gray);
			iconsByType.put(0, blueIcons);
			iconsByType.put(1, grayIcons);
		}
	}

	public static void onDeviceViewed() {
		incrementUsageCounter(3);
	}

	public static void onQualityViewed() {
		incrementUsageCounter(2);
	}

	public static void onSpeedTestViewed() {
		incrementUsageCounter(0);
	}

	public static void onTaskViewed() {
		incrementUsageCounter(4);
	}

	public static void onUsageViewed() {
		incrementUsageCounter(1);
	}

	/**
	 * Swallows the IOException from close so this can run in a finally block, as readAssetText
	 * does; null is skipped.
	 */
	public static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Scales by the 160 dpi baseline: at 480 dpi, 10 dp gives 10 × 3 = 30 px. The result is not
	 * rounded.
	 */
	public static float dpToPixels(float dp) {
		DisplayMetrics metrics = CoreMediator.getContext().getResources()
				.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * True when either code parsed from the SIM operator is positive; with no telephony manager,
	 * no operator or a parse failure both codes are 0.
	 */
	public static boolean hasSimInfo() {
		int[] simCodes = readSimOperatorCodes();
		int simMCC = simCodes[0];
		int simMNC = simCodes[1];

		return simMCC != 0 || simMNC != 0;
	}

	/**
	 * Reads, increments and writes back the PrefStore counter for the section: 0 speed test, 1
	 * usage, 2 quality, 3 device, 4 task; any other value changes nothing.
	 */
	private static void incrementUsageCounter(final int section) {
		switch (section) {
			case 0:
				int value = PrefStore.getSpeedtestActivityUsage();
				value++;
				PrefStore.setSpeedtestActivityUsage(value);
				String.valueOf(value);
				break;
			case 1:
				value = PrefStore.getUsageActivityUsage();
				value++;
				PrefStore.setUsageActivityUsage(value);
				String.valueOf(value);
				break;
			case 2:
				value = PrefStore.getQualityActivityUsage();
				value++;
				PrefStore.setQualityActivityUsage(value);
				String.valueOf(value);
				break;
			case 3:
				value = PrefStore.getDeviceActivityUsage();
				value++;
				PrefStore.setDeviceActivityUsage(value);
				String.valueOf(value);
				break;
			case 4:
				value = PrefStore.getTaskActivityUsage();
				value++;
				PrefStore.setTaskActivityUsage(value);
				String.valueOf(value);
				break;
			default:
				break;
		}

	}

	public static int getVersionCode() {
		loadPackageInfo();

		return appVersionCode;
	}

	public static String getVersionName() {
		loadPackageInfo();

		return appVersionName;
	}

	/**
	 * If the lookup fails, the name falls back to the localized "unknown" string and the code to
	 * 0.
	 */
	private static void loadPackageInfo() {
		Context context = CoreMediator.getContext();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersionName = pInfo.versionName;
			appVersionCode = pInfo.versionCode;
		} catch (Exception e) {
			appVersionName = context.getString(StringIds.radioopt_general_unknown);
			appVersionCode = 0;
		}
	}

	/**
	 * The operator string starts with a three-digit MCC followed by the MNC: "310260" yields MCC
	 * 310 and MNC 260. Only positive values are copied into the result, so unparsed parts stay 0.
	 */
	private static int[] readSimOperatorCodes() {
		int simMCC = 0;
		int simMNC = 0;
		int[] simCodes = {0, 0};
		try {
			TelephonyManager manager = CoreMediator.getTelephonyManager();
			if (manager != null) {
				String simOperator = manager.getSimOperator();
				// A string of exactly three characters makes substring(3) empty, so parseInt
				// throws; the catch logs it and the method returns {0, 0} even though the MCC was
				// read.
				if (simOperator != null && simOperator.length() >= 3) {
					simMCC = Integer.parseInt(simOperator.substring(0, 3));
					simMNC = Integer.parseInt(simOperator.substring(3));
				}
				if (simMCC > 0) {
					simCodes[0] = simMCC;
				}

				if (simMNC > 0) {
					simCodes[1] = simMNC;
				}
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}

		return simCodes;
	}

	/**
	 * @return the asset's text, or an empty string if it cannot be read.
	 */
	public static CharSequence readAssetText(final AssetManager assets,
			final String fileName) {

		// Starts as the empty string, so a missing or unreadable asset yields "" rather than null.
		CharSequence txt = "";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(assets.open(fileName)));
			StringBuilder content = new StringBuilder();

			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line endings, so each line gets '\n' back; the builder itself is
				// returned as the CharSequence.
				content.append(line).append('\n');
			}
			txt = content;
		} catch (Exception e) {
			new StringBuilder("readEula: ").append(e.toString());
		} finally {
			closeQuietly(in);
		}

		return txt;
	}

	/** The authority of the app's file provider (manifest), which shares its private files. */
	public static final String FILE_AUTHORITY = "com.tm.files";

	/**
	 * Keys in extras: 0 subject, 1 body, 2 name of a file in the app's files directory to attach,
	 * 4 recipient address. An empty array sends nothing, and any failure, including a
	 * ClassCastException from a non-String value, is logged instead of thrown.
	 */
	public static void sendEmail(SparseArray extras) {
		try {
			if (extras.size() > 0) {
				Context context = CoreMediator.getContext();
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				{
					String emailto = (String) extras.get(4, "");
					// Values of length 0 or 1 count as absent, both for the recipient here and the
					// attachment below.
					if (emailto.length() > 1) {
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] {(String) extras.get(4)});
					}
				}

				{
					String filename = (String) extras.get(2, "");
					if (filename.length() > 1) {
						Uri uri = null;
						// Below API 17 the attachment is a file URI; from 17 on it is a content
						// URI from the FileProvider, which the receiving app can open because of
						// the read grant added below.
						if (Build.VERSION.SDK_INT < 17) {
							uri = Uri.fromFile(new File(
									"/mnt/sdcard/../.." + context
											.getFileStreamPath(
													(String) extras.get(2))));
						} else {
							// Files leave the app through its file provider.
							uri = FileProvider.getUriForFile(context, FILE_AUTHORITY,
									context.getFileStreamPath((String) extras.get(2)));
						}
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
								uri);
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}

				String title = "";
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						(String) extras.get(0, title));

				String body = "";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						(String) extras.get(1, body));
				// NEW_TASK is set on both the share intent and the chooser so the start also works
				// from a context that is not an activity.
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				final Intent choose = Intent.createChooser(emailIntent, "Email:");
				choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(choose);
			}
		} catch (Exception e) {
			CoreMediator.logError(e);
		}

	}

	/**
	 * Section 2 labels the columns today and yesterday; 0 and any unknown section use current and
	 * last billing cycle; 4 sets only the second header to the 30-day label and leaves the first
	 * as it was.
	 */
	public static void setPeriodHeaders(int section, View v) {

		TextView current = (TextView) v.findViewById(ResourceIds.period_stats_header_current);
		TextView last = (TextView) v.findViewById(ResourceIds.period_stats_header_last);

		switch (section) {
			case 2:
				current.setText(StringIds.radioopt_app_history_traffic_today);
				last.setText(StringIds.radioopt_app_history_traffic_yesterday);
				break;
			case 0:
				current.setText(StringIds.radioopt_app_history_traffic_current_billingcycle);
				last.setText(StringIds.radioopt_app_history_traffic_last_billingcycle);
				break;
			case 4:
				last.setText(StringIds.radioopt_app_history_traffic_30d);
				break;
			default:
				current.setText(StringIds.radioopt_app_history_traffic_current_billingcycle);
				last.setText(StringIds.radioopt_app_history_traffic_last_billingcycle);
		}
	}

	/**
	 * Section 1 shows outgoing and incoming call duration labels, 0 mobile and Wi-Fi, 2 sent and
	 * received SMS; the same label goes into the current and last columns, and other sections
	 * leave the views unchanged.
	 */
	public static void setUsageValues(int section, View v) {

		TextView vvCurrent = (TextView) v.findViewById(ResourceIds.period_stats_current_value_1);
		TextView dataCurrent = (TextView) v.findViewById(ResourceIds.period_stats_current_value_2);
		TextView vvLast = (TextView) v.findViewById(ResourceIds.period_stats_last_value_1);
		TextView dataLast = (TextView) v.findViewById(ResourceIds.period_stats_last_value_2);

		switch (section) {
			case 1:
				vvCurrent
						.setText(StringIds.radioopt_usage_outgoing_call_dur);
				vvLast.setText(StringIds.radioopt_usage_outgoing_call_dur);
				dataCurrent
						.setText(StringIds.radioopt_usage_incoming_call_dur);
				dataLast.setText(StringIds.radioopt_usage_incoming_call_dur);
				break;
			case 0:
				vvCurrent.setText(StringIds.radioopt_usage_mobile);
				vvLast.setText(StringIds.radioopt_usage_mobile);
				dataCurrent.setText(StringIds.radioopt_usage_wifi);
				dataLast.setText(StringIds.radioopt_usage_wifi);
				break;
			case 2:
				vvCurrent.setText(StringIds.radioopt_usage_send_sms);
				vvLast.setText(StringIds.radioopt_usage_send_sms);
				dataCurrent.setText(StringIds.radioopt_usage_received_sms);
				dataLast.setText(StringIds.radioopt_usage_received_sms);
				break;
			default:
				break;
		}

	}

	/**
	 * Both screens can open in one call; each flag is cleared right after its screen starts, so
	 * each appears once until the flag is set again.
	 */
	public static void showStartupScreens(final Activity activity) {
		if (TmPreferences.isWizardShow()) {
			startActivityOfClass(activity, SetupWizardActivity.class);
			TmPreferences.setWizardShow(false);
		}
		if (TmPreferences.isShowWhatsNew()) {
			DialogFactory.emptyDialog(activity);
			TmPreferences.setShowWhatsNew(false);
		}
	}

	public static void startActivityOfClass(final Activity context,
			final Class classToLaunch) {
		final Intent intent = new Intent(context.getApplicationContext(),
				classToLaunch);
		startActivityWithoutAnimation(context, intent);
	}

	/**
	 * NO_ANIMATION covers the new activity's opening; overridePendingTransition(0, 0) must follow
	 * startActivity to suppress the transition as well.
	 */
	public static void startActivityWithoutAnimation(final Activity context,
			final Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	/**
	 * Returns whatever TmPreferences.incrementRatingCount returns; getWhatsNewCount does the same
	 * with incrementPromotionalCount.
	 */
	public static int getSetupRunCount() {
		return TmPreferences.incrementRatingCount();
	}

	public static int getWhatsNewCount() {
		return TmPreferences.incrementPromotionalCount();
	}


	/**
	 * Widget style 0 is blue, 1 is gray.
	 */
	public static int getWidgetIcon(int type) {
		// The stored style must be a numeric string or parseInt throws; a style with no entry in
		// iconsByType makes the cast map null. A type outside 0 to 3 returns 0, the SparseIntArray
		// default.
		int color = Integer.parseInt(PrefStore.getWidgetStyle());
		return ((SparseIntArray) iconsByType.get(color)).get(type);
	}

}
