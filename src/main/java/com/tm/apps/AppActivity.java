/*
 * Shows per-app data usage for the current limit period as three pie charts (all, mobile, wifi)
 * and a top-apps list, with one mode visible at a time. onResume ranks apps for each mode and
 * keeps at most four entries per mode. It then derives mode totals that are never below the sum of
 * those entries for mobile and wifi, and fills the charts and the list. switchChartMode is driven
 * by the mode buttons and by flings from AppGestureListener; it slides between the chart layouts
 * and rebuilds the list. Tapping a row's arrow opens AppDetailsActivity for that app and period.
 */
package com.tm.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.chart.TabBarController;
import com.tm.database.CodecUtils;
import com.tm.database.FormatStyle;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.resources.AnimationResources;
import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.dalvetix.SpeedTestHelper;
import com.tm.traffic.AppTrafficEntry;
import com.tm.traffic.AppTrafficRanker;
import com.tm.usage.DataUsageLimit;
import com.tm.usage.UsageInitializer;
import com.tm.usage.UsageLimitManager;

import java.util.ArrayList;
import java.util.Iterator;

public class AppActivity extends Activity {
	
	PieChartView mobilePieChart;
	PieChartView wifiPieChart;
	PieChartView allPieChart;
	View mobilePieLayout;
	View allPieLayout;
	View wifiPieLayout;
	
	TextView allTotalText;
	TextView mobileTotalText;
	TextView wifiTotalText;
	
	Button allButton;
	Button mobileButton;
	Button wifiButton;
	
	TabBarController dataCollector;
	private int usagePeriod;
	AppTrafficRanker usageQuery;
	/**
	 * Mode whose chart is visible; AppGestureListener reads it to pick the next mode, and it
	 * changes only as the last step of switchChartMode.
	 */
	ChartMode chartMode = ChartMode.ALL;
	
	/**
	 * Top entries per mode, cut to at most four in onResume; fillPieChart and populateTopApps read
	 * them.
	 */
	ArrayList allEntries;
	ArrayList mobileEntries;
	ArrayList wifiEntries;
	
	/**
	 * Mode totals for the period: mobile and wifi are raised to at least the sum of their listed
	 * entries, and all is their sum.
	 */
	long allTotal;
	long wifiTotal;
	long mobileTotal;
	
	View scrollView;
	LinearLayout topAppsContainer;
	
	PackageManager packageManager;
	
	/**
	 * Byte sums of only the listed top entries per mode; the gap to the matching total becomes the
	 * others slice and the others row.
	 */
	long allEntriesTotal;
	long wifiEntriesTotal;
	long mobileEntriesTotal;
	
	/**
	 * Built in onCreate; fed by dispatchTouchEvent and by ActivityTouchListener.
	 */
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise the slide direction comes from the
	 * ordinals: moving to a later mode (ALL, then MOBILE, then WIFI) slides left, and moving to an
	 * earlier one slides right. The incoming animation starts 200 ms late so it follows the
	 * outgoing one.
	 */
	void switchChartMode(ChartMode currMode, ChartMode newMode) {
		
		if (!currMode.equals(newMode)) {

			allButton.setSelected(false);
			mobileButton.setSelected(false);
			wifiButton.setSelected(false);
			
			Animation slideout;
			Animation slidein;
			
			if (currMode.ordinal() <= newMode.ordinal()) {
				slideout = AnimationUtils.loadAnimation(getApplicationContext(), AnimationResources.slide_out_left);
				slidein = AnimationUtils.loadAnimation(getApplicationContext(), AnimationResources.slide_in_left);
				slidein.setStartOffset(200);
			} else {
				slideout = AnimationUtils.loadAnimation(getApplicationContext(), AnimationResources.slide_out_right);
				slidein = AnimationUtils.loadAnimation(getApplicationContext(), AnimationResources.slide_in_right);
				slidein.setStartOffset(200);
			}

			switch (currMode) {
			case ALL:
				allPieLayout.startAnimation(slideout);
				allPieLayout.setVisibility(View.GONE);
				break;
			case MOBILE:
				mobilePieLayout.startAnimation(slideout);
				mobilePieLayout.setVisibility(View.GONE);
				break;
			case WIFI:
				wifiPieLayout.startAnimation(slideout);
				wifiPieLayout.setVisibility(View.GONE);
				break;
			}

			switch (newMode) {
			case ALL:
				// The incoming layout is made visible before its animation starts so the slide-in
				// is drawn.
				allPieLayout.setVisibility(View.VISIBLE);
				allPieLayout.startAnimation(slidein);
				break;
			case MOBILE:
				mobilePieLayout.setVisibility(View.VISIBLE);
				mobilePieLayout.startAnimation(slidein);
				break;
			case WIFI:
				wifiPieLayout.setVisibility(View.VISIBLE);
				wifiPieLayout.startAnimation(slidein);
				break;
			}

			// The mode is passed to populateTopApps explicitly because chartMode still holds the
			// old mode until the final assignment.
			switch (newMode) {
			case ALL:
				allButton.setSelected(true);
				populateTopApps(ChartMode.ALL);
				break;
			case MOBILE:
				mobileButton.setSelected(true);
				populateTopApps(ChartMode.MOBILE);
				break;
			case WIFI:
				wifiButton.setSelected(true);
				populateTopApps(ChartMode.WIFI);
				break;
			default:
				allButton.setSelected(true);
				populateTopApps(ChartMode.ALL);
				break;
			}
			
			chartMode = newMode;
		}
	}
	
	/**
	 * Sums the bytes that the mode counts per entry: rxBytes plus txBytes for ALL, rxBytes for
	 * MOBILE and txBytes for any other mode, matching the choice in fillPieChart and
	 * populateTopApps. An empty list gives 0.
	 */
	private static long sumUsage(ArrayList traffic, ChartMode chartMode) {
		long total = 0;
		
		for (Iterator iter = traffic.iterator(); iter.hasNext();) {
			AppTrafficEntry currentEntry = (AppTrafficEntry) iter.next();
			if (chartMode == ChartMode.ALL)
			{
				total += currentEntry.rxBytes + currentEntry.txBytes;
			}
			else if (chartMode == ChartMode.MOBILE)
			{
				total += currentEntry.rxBytes;
			}
			else
			{
				total += currentEntry.txBytes;
			}
		}
		
		return total;		
	}
	
	/**
	 * Rebuilds a chart from scratch with one slice per entry that has positive bytes for the mode.
	 * A gray 100 slice is added when the entries sum to zero, then a slice for whatever part of
	 * highlightTotal the entries leave uncovered. For example, entries of 300 and 200 bytes with a
	 * total of 1000 give slices of 300, 200 and 500. A null or empty list gives only the gray
	 * slice.
	 */
	private static void fillPieChart(ArrayList traffic, PieChartView pie, int trafficMode, long highlightTotal) {
		pie.clearSlices();
		
		if (traffic != null && !traffic.isEmpty()) {
			long bytesCount = 0;

			for (Iterator iter = traffic.iterator(); iter.hasNext();) {
				AppTrafficEntry currentEntry = (AppTrafficEntry) iter.next();
				long currentBytes = 0;

				if (trafficMode == AppTrafficRanker.MODE_MOBILE)
					currentBytes = currentEntry.rxBytes;
				else if (trafficMode == AppTrafficRanker.MODE_WIFI)
					currentBytes = currentEntry.txBytes;
				else
					currentBytes = currentEntry.rxBytes + currentEntry.txBytes;

				bytesCount += currentBytes;

				if (currentBytes > 0)
					pie.addSlice(new GraphState(currentBytes));
			}
						
			if (bytesCount <= 0) {
				final GraphState gs;
				gs = new GraphState(100.0f);
				// A tag color overrides the palette color PieChartView would otherwise pick for
				// this slice index.
				gs.setTag(Integer.valueOf(Color.GRAY));
				pie.addSlice(gs);
			}
			
			// Only a positive gap adds a slice, so an entry sum above the total adds nothing.
			long diff = highlightTotal - bytesCount;
			if (diff > 0) {
				pie.addSlice(new GraphState(highlightTotal - bytesCount));
			}
			
			pie.invalidate();

		} else {
			final GraphState gs;

			gs = new GraphState(100.0f);
			gs.setTag(new Integer(Color.GRAY));
			pie.addSlice(gs);
			pie.invalidate();
		}
	}
	
	/**
	 * Turns a stored app key into a name for lookup and display. Text before the first colon is
	 * kept, and a bare number 5, 6, 7, 10 or 11 becomes a fixed label. Anything else is returned
	 * unchanged, including non-numeric names, whose parse failure is caught.
	 */
	private String resolveAppName(String appname)
	{
		if (appname.contains(":"))
			appname = appname.substring(0, appname.indexOf(":"));
		else {
			try {
				int uid = Integer.parseInt(appname);
				if (uid == 6)
					appname = getApplicationContext().getString(StringIds.radioopt_apps_system_traffic);
				else if (uid == 7)
						appname = "Tethering Traffic (" + "USB" + ")";
					else if (uid == 5)
						appname = "Tethering Traffic (" + "Wifi" + ")";
					else if (uid == 10)
						appname = "Tethering Traffic (" + "Bluetooth" + ")";
					else if (uid == 11)
						appname = "Tethering Traffic (" + "Unknown" + ")";
			} catch (Exception e) {}
		}
		
		return appname;
	}
	
	/**
	 * Returns a new list with at most the first four items in order; a null or empty input gives
	 * an empty list, so callers never get null.
	 */
	private static ArrayList firstFourEntries(ArrayList list) {
		ArrayList copyItems = new ArrayList();
		int elementCount = 4;

		if (list != null && !list.isEmpty()) {
			if (list.size() < 4)
				elementCount = list.size();

			for (int i = 0; i < elementCount; i++)
				copyItems.add(list.get(i));

			return copyItems;
		} else {
			return copyItems;
		}
	}
	
	/**
	 * Rebuilds the top-apps list for the given mode, independent of the chartMode field. Each
	 * entry's row uses the package manager's label and icon when the resolved name is an installed
	 * package. A row is added only when both the mode total and the entry's bytes are positive.
	 */
	private void populateTopApps(ChartMode chartMode)
	{
		long totalBytes = 0;
		long highlightBytes = 0;
		ArrayList dataSource = null;
		
		if (chartMode == ChartMode.MOBILE)
		{
			dataSource = mobileEntries;
			totalBytes = mobileTotal;
			highlightBytes = mobileEntriesTotal;
		} else if (chartMode == ChartMode.WIFI)
		{
			dataSource = wifiEntries;
			totalBytes = wifiTotal;
			highlightBytes = wifiEntriesTotal;
		} else
		{
			dataSource = allEntries;
			totalBytes = allTotal;
			highlightBytes = allEntriesTotal;
		}
		
		if (dataSource != null && !dataSource.isEmpty()) {
			
			//clear top Apps list
			topAppsContainer.removeAllViews();
			
			int usedAbsoluteProgress = 0;
			
			// Colors are picked by row index, and the others row uses the index after the last
			// entry, so the array needs one more color than there are entries (five for four
			// entries).
			String[] colors = getResources().getStringArray(PreferenceResources.colors_app_usage_2);
						
			AppTrafficEntry appEntry;
			
			int i = 0;
			
			for (i = 0; i < dataSource.size(); i++)
			{
				appEntry = (AppTrafficEntry)dataSource.get(i);
				
				LayoutInflater item = LayoutInflater.from(this);
				View curent = item.inflate(LayoutIds.elem_apps_top_apps, topAppsContainer, false);
				ImageView icon = (ImageView)curent.findViewById(ResourceIds.top_apps_icon);
				TextView title = (TextView)curent.findViewById(ResourceIds.top_apps_title);
				
				ApplicationInfo appInfo = null;
				
				String tempName = resolveAppName(appEntry.appName);
				
				try {
					appInfo = packageManager.getApplicationInfo(tempName, PackageManager.GET_META_DATA);
					
					if (appInfo != null)
					{
						title.setText(packageManager.getApplicationLabel(appInfo));
						icon.setImageDrawable(packageManager.getApplicationIcon(appInfo));
					}
					
				} catch (Exception ex)
				{
					// A name that is not an installed package throws from the lookup, so it is
					// shown as is and the exception logged.
					title.setText(tempName);
					CoreMediator.logError(ex);
				}
				
				long currentUsage = 0;
				
				// This per-mode byte choice must match sumUsage and fillPieChart, or the others
				// amount would not add up with the rows.
				if (chartMode == ChartMode.MOBILE)				
					currentUsage = appEntry.rxBytes;
				else if (chartMode == ChartMode.WIFI)
					currentUsage = appEntry.txBytes;
				else
					currentUsage = appEntry.rxBytes + appEntry.txBytes;
				
				if (totalBytes > 0 && currentUsage > 0)
				{
					//usage text
					int usageRelativeProgress = (int)(100 * currentUsage / totalBytes);
					// Percentages truncate: 150 of 1000 bytes gives 15, and the others bar later
					// fills whatever the truncated sum leaves.
					usedAbsoluteProgress += usageRelativeProgress;
					
					TextView usage = (TextView)curent.findViewById(ResourceIds.top_apps_usage);
					usage.setText(CodecUtils.formatBytes(currentUsage, FormatStyle.PLAIN));
					
					//usage progress bar
					ProgressBar appUsage = (ProgressBar)curent.findViewById(ResourceIds.top_apps_bar);
					
					//draw the background colored rect
					ShapeDrawable shapeD = new ShapeDrawable(new RectShape());
					shapeD.getPaint().setColor(Color.parseColor(colors[i]));
					ClipDrawable d = new ClipDrawable(shapeD, Gravity.LEFT, ClipDrawable.HORIZONTAL);
										
					appUsage.setBackgroundColor(getResources().getColor(ColorResources.lightGrey));
					appUsage.setProgressDrawable(d);
					appUsage.setProgress(usageRelativeProgress);
					ImageView nextIv = (ImageView)curent.findViewById(ResourceIds.top_apps_next_iv); 
					// The arrow's tag carries the resolved name that openAppDetails sends to the
					// details screen.
					nextIv.setTag(tempName);
				
					topAppsContainer.addView(curent);
				}
			
				
			}
			
			// diff is the bytes outside the listed entries; abs keeps it non-negative when the
			// entry sum exceeds the total.
			long diff = Math.abs(totalBytes - highlightBytes);
			
			// The no-data row appears here only when both the listed sum and the gap are zero.
			if ((highlightBytes <= 0) && (diff <= 0))
			{
				LayoutInflater item = LayoutInflater.from(getBaseContext());
				View curent = item.inflate(LayoutIds.elem_apps_no_data, topAppsContainer, false);
				TextView textView = (TextView)curent.findViewById(ResourceIds.tv_apps_default);
				textView.setText(getString(StringIds.radioopt_apps_nodataavailable));
				topAppsContainer.addView(curent);
			}
			
			if (diff > 0)
			{
				//add the "other" row
				LayoutInflater o_inflated = LayoutInflater.from(this);
				View o_item = o_inflated.inflate(LayoutIds.elem_apps_top_apps, topAppsContainer, false);
				
				ImageView o_icon = (ImageView)o_item.findViewById(ResourceIds.top_apps_icon);
				o_icon.setImageDrawable(getResources().getDrawable(Drawable2.ic_other_apps));
				// After the loop i equals the entry count, so the others row takes the next color
				// after the listed apps.
				o_icon.setColorFilter(Color.parseColor(colors[i]));
				TextView o_title = (TextView)o_item.findViewById(ResourceIds.top_apps_title);
				o_title.setText(getResources().getString(StringIds.radioopt_apps_others));
				
				TextView o_usage = (TextView)o_item.findViewById(ResourceIds.top_apps_usage);
				o_usage.setText(CodecUtils.formatBytes(diff, FormatStyle.PLAIN));
				
				//usage progress bar
				ProgressBar o_appUsage = (ProgressBar)o_item.findViewById(ResourceIds.top_apps_bar);
				
				//draw the background colored rect
				ShapeDrawable o_shapeD = new ShapeDrawable(new RectShape());
				o_shapeD.getPaint().setColor(Color.parseColor(colors[i]));
				ClipDrawable o_d = new ClipDrawable(o_shapeD, Gravity.LEFT, ClipDrawable.HORIZONTAL);
									
				o_appUsage.setBackgroundColor(getResources().getColor(ColorResources.lightGrey));
				o_appUsage.setProgressDrawable(o_d);
				// The others bar fills what the app bars left: bars of 15 and 30 leave 55.
				o_appUsage.setProgress(100-usedAbsoluteProgress);
				o_appUsage.invalidate();
				
				topAppsContainer.addView(o_item);
			}
		
		} else {
			//clear top Apps list
			topAppsContainer.removeAllViews();
						
			LayoutInflater item = LayoutInflater.from(getBaseContext());
			View current_item = item.inflate(LayoutIds.elem_apps_no_data, topAppsContainer, false);
			TextView textView = (TextView)current_item.findViewById(ResourceIds.tv_apps_default);
			textView.setText(getString(StringIds.radioopt_apps_nodataavailable));
			topAppsContainer.addView(current_item);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Lets the view hierarchy handle the event first. The event then goes to the gesture
		// detector only when its point lies inside the scroll view's hit rectangle. The result
		// returned is the detector's, not the hierarchy's.
		super.dispatchTouchEvent(event);

		//this is the scrollView where we dispatch the gesture event
		Rect hitRect = new Rect();
		scrollView.getHitRect(hitRect);
		
		if (hitRect.contains((int)event.getX(), (int)event.getY()))
		{
			return gestureDetector.onTouchEvent(event);
		} else
			return false;
	}
	
	/**
	 * Handle all button clicks for chart mode switching
	 */
	public void onBtnClick(View v) {
		int id = v.getId();

		// Ids other than the three mode buttons leave the mode unchanged.
		if (id == ResourceIds.apps_chart_type_all)
			switchChartMode(chartMode, ChartMode.ALL);
		else if (id == ResourceIds.apps_chart_type_mobile)
			switchChartMode(chartMode, ChartMode.MOBILE);
		else if (id == ResourceIds.apps_chart_type_wifi)
			switchChartMode(chartMode, ChartMode.WIFI);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views are looked up only after the layout is set; chart data is loaded later, in
		// onResume.
		setContentView(LayoutIds.activity_app);
		
		UsageInitializer.init(this);
		
		CoreMediator.getInstance().clearCellData();
		
		allPieChart = (PieChartView) findViewById(ResourceIds.apps_pie_chart_all);
		mobilePieChart = (PieChartView) findViewById(ResourceIds.apps_pie_chart_mobile);
		wifiPieChart = (PieChartView) findViewById(ResourceIds.apps_pie_chart_wifi);
		allPieLayout = (View) findViewById(ResourceIds.apps_pie_chart_all_layout);
		mobilePieLayout = (View) findViewById(ResourceIds.apps_pie_chart_mobile_layout);
		wifiPieLayout = (View) findViewById(ResourceIds.apps_pie_chart_wifi_layout);
		
		allButton = (Button) findViewById(ResourceIds.apps_chart_type_all);
		allButton.setSelected(true);
		mobileButton = (Button) findViewById(ResourceIds.apps_chart_type_mobile);
		wifiButton = (Button) findViewById(ResourceIds.apps_chart_type_wifi);
		
		allTotalText = (TextView) findViewById(ResourceIds.apps_pie_chart_all_value);
		mobileTotalText = (TextView) findViewById(ResourceIds.apps_pie_chart_mobile_value);
		wifiTotalText = (TextView) findViewById(ResourceIds.apps_pie_chart_wifi_value);
		
		topAppsContainer = (LinearLayout) findViewById(ResourceIds.apps_chart_top_apps);
		
		switchChartMode(chartMode, ChartMode.ALL);
		
		// packageManager has to be set before populateTopApps first runs from onResume.
		packageManager = getPackageManager();
		
		scrollView = findViewById(ResourceIds.apps_scrollview);
		
		//attach gesture event listeners
		gestureDetector = new GestureDetector(this, new AppGestureListener(this));
        touchListener = new ActivityTouchListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so returning from the details screen refreshes totals,
		// charts and list.
		dataCollector = TabBarController.getInstance(this);
		dataCollector.setup();
		
		usageQuery = new AppTrafficRanker();
		
		if (usageQuery == null)
			return;

		DataUsageLimit dul = UsageLimitManager.getInstance().getTrafficLimitOff();
		
		usagePeriod = dul.getPeriod();
		String trafficPeriod = null;
		
		// Period 3 is shown as an elapsed day count; every other period uses its name.
		if (usagePeriod == 3)
			trafficPeriod = dul.getElapsedDays() + " " + getString(StringIds.radioopt_usage_days);
		else {
			trafficPeriod = dul.getPeriodName();
		}
		
		String headerText = getString(StringIds.radioopt_apps) + " - " + trafficPeriod;
		((TextView) findViewById(ResourceIds.apps_header)).setText(headerText);
		
		// Each mode is ranked separately and cut to four entries, so the three lists can name
		// different apps.
		allEntries = usageQuery.getTopApps(usagePeriod,
				AppTrafficRanker.MODE_ALL);
		
		allEntries = firstFourEntries(allEntries);

		mobileEntries = usageQuery.getTopApps(usagePeriod,
				AppTrafficRanker.MODE_MOBILE);
		
		mobileEntries = firstFourEntries(mobileEntries);

		wifiEntries = usageQuery.getTopApps(usagePeriod,
				AppTrafficRanker.MODE_WIFI);
		
		wifiEntries = firstFourEntries(wifiEntries);
		
		// Index 1 is read as the mobile total and index 0 as the wifi total.
		long[] total = TrafficStatsUtil.getTrafficTotals(usagePeriod, false);
		
		allEntriesTotal = sumUsage(allEntries, ChartMode.ALL);
		wifiEntriesTotal = sumUsage(wifiEntries, ChartMode.WIFI);
		mobileEntriesTotal = sumUsage(mobileEntries, ChartMode.MOBILE);
		
		// Taking the larger value keeps each total at or above its listed entries: a measured 800
		// bytes with entries summing to 900 gives 900, and the others gap becomes 0.
		mobileTotal = total[1] > mobileEntriesTotal ? total[1] : mobileEntriesTotal;
		wifiTotal = total[0] > wifiEntriesTotal ? total[0] : wifiEntriesTotal;
		allTotal = mobileTotal + wifiTotal;

		Context context = getApplicationContext();

		allTotalText.setText(SpeedTestHelper.formatBytes(context,	allTotal, 1));
		mobileTotalText.setText(SpeedTestHelper.formatBytes(context,	mobileTotal, 1));
		wifiTotalText.setText(SpeedTestHelper.formatBytes(context,	wifiTotal, 1));
		
		// The mode totals are passed as highlight totals, so each chart gets a slice for apps
		// outside the top list.
		fillPieChart(allEntries, allPieChart, AppTrafficRanker.MODE_ALL, allTotal);
		fillPieChart(mobileEntries, mobilePieChart, AppTrafficRanker.MODE_MOBILE, mobileTotal);
		fillPieChart(wifiEntries, wifiPieChart, AppTrafficRanker.MODE_WIFI, wifiTotal);
		
		// The list is rebuilt for the mode kept across resumes, not reset to ALL.
		populateTopApps(chartMode);
	}
	
	public void openAppDetails(View v)
	{
		new StringBuilder().append(v.getTag());
		
		// The tag is the resolved name set in populateTopApps; it travels as LIST_POSITION
		// together with the current period so the details screen can select the matching row.
		String appName = (String)v.getTag();
		
		Intent intent = new Intent(this, AppDetailsActivity.class);
		intent.putExtra("LIST_POSITION", appName);
		intent.putExtra("LIST_PERIOD", usagePeriod);
		startActivity(intent);
	}
}
