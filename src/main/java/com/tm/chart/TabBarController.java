/*
 * Drives a horizontally scrolling tab bar shared by several activities. One controller is kept in
 * a static field, while its target activity is replaced on every getInstance call, so getInstance
 * must come before setup or resetTabs for the current screen. Two static maps keyed by activity
 * class hold each tab's scroll offset and its view and icon ids. setup shows or hides optional
 * tabs by preference, attaches a TabClickListener to the tabs of other activities, highlights the
 * current tab and posts a ScrollRunnable. resetTabs reapplies text colors and icons.
 */
package com.tm.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.apps.AppActivity;
import com.tm.device.DeviceActivity;
import com.tm.engineering.autospeed.AutomaticSpeedTestActivity;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.prefs.local.SettingsActivity;
import com.tm.prefs.local.TmPreferences;
import com.tm.quality.QualityActivity;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;
import com.dalvetix.SpeedTestActivity;
import com.tm.taskmanager.TaskManagerActivity;
import com.tm.usage.UsageActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TabBarController {
	/**
	 * TabClickListener reads this to start the next activity and finish the current one.
	 */
	static Activity activity;
	static TabBarController instance;
	/**
	 * Maps an activity class to the x position the tab bar scrolls to when that activity is shown.
	 */
	private static HashMap tabOffsets;
	private static HashMap tabResources;
	/**
	 * Set when setup finds a tab whose class matches the current activity; cleared by getInstance.
	 */
	private static boolean tabSelected;
	private Context appContext;
	/**
	 * Survives across activities on the single instance. When no tab matches, setup highlights the
	 * entry matched earlier, and if there is none, highlightTab receives null and does nothing.
	 */
	Map.Entry selectedEntry;
	/**
	 * Written by TabClickListener before switching activity and read by ScrollRunnable, so the
	 * next screen starts where the bar was left.
	 */
	int scrollX;
	int scrollY;
	/**
	 * The maps are static but filled here, so they are built once, with the first instance.
	 */
	private TabBarController(Activity currentActivity) {
		tabOffsets = new HashMap(7);
		tabOffsets.put(SpeedTestActivity.class, 0);
		tabOffsets.put(UsageActivity.class, 0);
		tabOffsets.put(AppActivity.class, 0);
		tabOffsets.put(QualityActivity.class, 250);
		tabOffsets.put(DeviceActivity.class, 400);
		tabOffsets.put(TaskManagerActivity.class, 600);
		tabOffsets.put(SettingsActivity.class, 800);
		// Per tab: text view id, icon view id, active icon, passive icon
		tabResources = new HashMap(7);
		tabResources.put(SpeedTestActivity.class,
				(new Integer[] {ResourceIds.start_speedtest_txt, ResourceIds.start_speedtest_ic, 
								 Drawable2.ic_speedo_active, Drawable2.ic_speedo_passive}));
		tabResources.put(UsageActivity.class, (new Integer[] {
				ResourceIds.start_usage_txt, ResourceIds.start_usage_ic, 
				 Drawable2.ic_usage_active, Drawable2.ic_usage_passive}));
		tabResources.put(AppActivity.class, (new Integer[] {
				ResourceIds.start_app_txt, ResourceIds.start_app_ic, 
				 Drawable2.ic_apps_active, Drawable2.ic_apps_passive}));
		tabResources.put(QualityActivity.class, (new Integer[] {
				ResourceIds.start_quality_txt, ResourceIds.start_quality_ic, 
				 Drawable2.ic_quality_active, Drawable2.ic_quality_passive}));
		tabResources.put(DeviceActivity.class, (new Integer[] {
				ResourceIds.start_device_txt, ResourceIds.start_device_ic, 
				 Drawable2.ic_device_active, Drawable2.ic_device_passive}));
		tabResources.put(TaskManagerActivity.class, (new Integer[] {
				ResourceIds.start_task_txt, ResourceIds.start_task_ic,
				 Drawable2.ic_tasks_active, Drawable2.ic_tasks_passive}));
		tabResources.put(SettingsActivity.class, (new Integer[] {
				ResourceIds.start_settings_txt, ResourceIds.start_settings_ic, 
				 Drawable2.ic_settings_active, Drawable2.ic_settings_passive}));
		scrollX = 0;
		scrollY = 0;
		activity = currentActivity;
		tabSelected = false;
	}

	/**
	 * The activity is updated before the null check, so a cached instance still works on the
	 * newest activity; the constructor runs only on the first call.
	 */
	public static TabBarController getInstance(Activity currentActivity) {
		activity = currentActivity;
		tabSelected = false;
		if (instance == null) {
			instance = new TabBarController(currentActivity);
		}
		return instance;
	}

	/**
	 * Value array slots: 0 is the text view, 1 is the icon view, 2 is the active icon. Both views
	 * become non-clickable, so the current tab cannot relaunch its own activity.
	 */
	private static void highlightTab(Map.Entry entry) {
		if (entry != null) {
			ImageView imageview = (ImageView) activity
					.findViewById(((Integer[]) (Integer[]) entry.getValue())[1]);
			imageview.setImageDrawable(CoreMediator.getContext().getResources()
					.getDrawable(
							((Integer[]) (Integer[]) entry.getValue())[2]));

			TextView textview = (TextView) activity
					.findViewById(((Integer[]) (Integer[]) entry.getValue())[0]);
			textview.setTypeface(null, Typeface.BOLD);
			imageview.setClickable(false);
			textview.setClickable(false);
		}
	}

	/**
	 * Relies on getInstance having set activity. appContext, stored here, is also needed by
	 * resetTabs.
	 */
	public final void setup() {
		appContext = activity.getApplicationContext();
		activity.overridePendingTransition(0, 0);
		((ImageView) activity.findViewById(ResourceIds.start_debug_ic))
				.setVisibility(View.GONE);
		((TextView) activity.findViewById(ResourceIds.start_debug_txt))
				.setVisibility(View.GONE);
		if (TmPreferences.isEnableNetStats()) {
			((ImageView) activity.findViewById(ResourceIds.start_netstats_ic))
					.setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(ResourceIds.start_netstats_txt))
					.setVisibility(View.VISIBLE);

			// Optional tabs are added to the static maps when enabled, and nothing in this class
			// removes them afterwards. They reuse the settings icons.
			tabOffsets.put(com.tm.netstats.NetStatsActivity.class, 900);
			tabResources.put(com.tm.netstats.NetStatsActivity.class,
					(new Integer[] {
							ResourceIds.start_netstats_txt, ResourceIds.start_netstats_ic,
							 Drawable2.ic_settings_active,
							 Drawable2.ic_settings_passive}));

		} else {
			((ImageView) activity.findViewById(ResourceIds.start_netstats_ic))
					.setVisibility(View.GONE);
			((TextView) activity.findViewById(ResourceIds.start_netstats_txt))
					.setVisibility(View.GONE);
		}
		if (TmPreferences.isEnableCallGen()) {
			((ImageView) activity.findViewById(ResourceIds.start_callgen_ic))
					.setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(ResourceIds.start_callgen_txt))
					.setVisibility(View.VISIBLE);

			tabOffsets.put(
					com.tm.engineering.callgen.CallgeneratorActivity.class,
					1000);
			tabResources.put(
					com.tm.engineering.callgen.CallgeneratorActivity.class,
					(new Integer[] {
							ResourceIds.start_callgen_txt, ResourceIds.start_callgen_ic,
							 Drawable2.ic_settings_active,
							 Drawable2.ic_settings_passive}));
		} else {
			((ImageView) activity.findViewById(ResourceIds.start_callgen_ic))
					.setVisibility(View.GONE);
			((TextView) activity.findViewById(ResourceIds.start_callgen_txt))
					.setVisibility(View.GONE);
		}
		if (TmPreferences.isEnableAutoSpeed()) {
			((ImageView) activity.findViewById(ResourceIds.start_autospeed_ic))
					.setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(ResourceIds.start_autospeed_txt))
					.setVisibility(View.VISIBLE);

			tabOffsets.put(
					AutomaticSpeedTestActivity.class, 1100);
			tabResources.put(AutomaticSpeedTestActivity.class,
					(new Integer[] {
							ResourceIds.start_autospeed_txt, ResourceIds.start_autospeed_ic,
							 Drawable2.ic_settings_active,
							 Drawable2.ic_settings_passive}));
		} else {
			((ImageView) activity.findViewById(ResourceIds.start_autospeed_ic))
					.setVisibility(View.GONE);
			((TextView) activity.findViewById(ResourceIds.start_autospeed_txt))
					.setVisibility(View.GONE);
		}
		// Other tabs get click listeners, the tab of the current activity is highlighted
		Map.Entry entry;
		// The update clause runs after each pass of the body, including after continue, so every
		// tab's text turns cyan. entry is assigned in the body before the update reads it.
		for (Iterator iterator = tabResources.entrySet().iterator(); iterator
				.hasNext(); ((TextView) activity
				.findViewById(((Integer[]) (Integer[]) entry.getValue())[0]))
				.setTextColor(appContext.getResources().getColor(
						ColorResources.radioopt_cyan))) {
			entry = (Map.Entry) iterator.next();
			Class tabClass = (Class) entry.getKey();
			Integer integer = ((Integer[]) (Integer[]) entry.getValue())[0];
			TextView textview = (TextView) activity.findViewById(integer);
			ImageView imageview = (ImageView) activity
					.findViewById(((Integer[]) (Integer[]) entry.getValue())[1]);
			imageview
					.setImageResource(((Integer[]) (Integer[]) entry.getValue())[3]);
			// isInstance also matches subclasses of a tab's activity. Tabs of other activities get
			// one shared listener on both text and icon.
			if (!tabClass.isInstance(activity)) {
				TabClickListener listener = new TabClickListener(this,
						tabClass);
				textview.setOnClickListener(listener);
				imageview.setOnClickListener(listener);
				continue;
			}
			highlightTab(entry);
			tabSelected = true;
			selectedEntry = entry;
		}

		// Without a match, the previously selected entry is highlighted again.
		if (!tabSelected) {
			highlightTab(selectedEntry);
		}

		// Offsets are looked up by exact class, unlike isInstance above, so a subclass is
		// highlighted but not scrolled. post delays the scroll until the view handles its queued
		// messages.
		if (tabOffsets.containsKey(((Object) (activity)).getClass())) {
			int foo = (Integer) tabOffsets.get(((Object) (activity)).getClass());
			HorizontalScrollView scrollView = (HorizontalScrollView) activity
					.findViewById(ResourceIds.elem_tab_bar);
			scrollView.post(new ScrollRunnable(this,
					scrollView, foo));
		}
	}

	/**
	 * Requires setup to have run, because appContext is set there.
	 */
	public final void resetTabs() {
		Map.Entry entry;
		// The update clause runs after highlightTab, so the current tab gets active icon slot 2
		// and every other tab gets passive slot 3.
		for (Iterator iterator = tabResources.entrySet().iterator(); iterator
				.hasNext(); ((ImageView) activity
				.findViewById(((Integer[]) (Integer[]) entry.getValue())[1]))
				.setImageResource(((Integer[]) (Integer[]) entry.getValue())[((Class) entry
						.getKey()).isInstance(activity) ? 2 : 3])) {
			entry = (Map.Entry) iterator.next();
			Class tabClass = (Class) entry.getKey();
			Integer integer = ((Integer[]) (Integer[]) entry.getValue())[0];
			((TextView) activity.findViewById(integer))
					.setTextColor(appContext.getResources().getColor(
							Drawable2.selector_footerbar_txt));
			if (tabClass.isInstance(activity)) {
				highlightTab(entry);
			}
		}

	}
}
