/*
 * Lists per-app traffic rows for a period and scrolls to the app chosen on the previous screen.
 * onResume reads the period and app name from the launching intent, reloads rows from CoreMediator
 * and labels the header by period group. It then installs AppUsageAdapter and posts a ListSelector
 * for the matching row.
 */
package com.tm.apps;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.chart.TabBarController;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.TrafficStatsUtil;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.traffic.TrafficRow;
import com.tm.traffic.UsagePeriod;

import java.util.List;

public class AppDetailsActivity extends ListActivity {

	TabBarController dataCollector;
	
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.activity_app_details);
		
		listView = getListView();
	}
	@Override
	public void onResume() {
		super.onResume();
		
		dataCollector = TabBarController.getInstance(this);
		dataCollector.setup();
		
		Intent intent = getIntent();
		// A missing period extra defaults to 0 before it is mapped.
		int trafficPeriod = intent.getIntExtra("LIST_PERIOD", 0);
		String appName = intent.getStringExtra("LIST_POSITION");
		
		UsagePeriod usagePeriod = TrafficStatsUtil.mapPeriod(trafficPeriod);
				
		CoreMediator coreMediator = CoreMediator.getInstance();
		coreMediator.clearCellData();
		List<TrafficRow> rowList = coreMediator.getCells();
		
		TextView headerText = (TextView)findViewById(ResourceIds.apps_header);
				
		String[] periods = getApplicationContext().getResources().getStringArray(PreferenceResources.radioopt_limit_periods);
		
		// The label defaults to the first entry; day, week, month and customer or 30-day periods
		// pick entries 2, 1, 0 and 3, so the array needs at least four entries.
		String sPeriod = periods[0];
		if (usagePeriod == UsagePeriod.YESTERDAY || usagePeriod == UsagePeriod.TODAY)
			sPeriod = periods[2];
		else
			if (usagePeriod == UsagePeriod.LASTWEEK || usagePeriod == UsagePeriod.CURRENTWEEK)
				sPeriod = periods[1];
			else
				if (usagePeriod == UsagePeriod.LASTMONTH || usagePeriod == UsagePeriod.CURRENTMONTH)
					sPeriod = periods[0];
				else
					if (usagePeriod == UsagePeriod.CURRENTCUSTOMER || usagePeriod == UsagePeriod.PAST30DAYS)
						sPeriod = periods[3];
			
		headerText.setText(getString(StringIds.radioopt_apps) + " - " + sPeriod);
		
		setListAdapter(new AppUsageAdapter(this, LayoutIds.elem_apps_usage_details, rowList, usagePeriod));
		
		int selectedRow = 0;
		
		// A row matches when its detail or its name equals the passed name; the first match wins,
		// and no match keeps row 0.
		if (appName != null)
		{
			for (int i = 0; i < rowList.size(); i++)
			{
				TrafficRow currentRow = (TrafficRow)rowList.get(i);
				
				String appDetail = currentRow.getDetail();
				String appNameCell = currentRow.getName();
				
				if ((appDetail != null && appDetail.equals(appName)) ||
						(appNameCell != null && appNameCell.equals(appName)))
				{
					selectedRow = i;
					break;
				} 
												
			}
		} else
			selectedRow = 0;	
		
		if (selectedRow >= rowList.size())
			selectedRow = 0;
				
		// Selection is posted with a 100 ms delay instead of run directly, so it runs on the UI
		// thread after the new adapter has reached the list.
		listView.postDelayed(new ListSelector(this, selectedRow), 100);
	}
}
