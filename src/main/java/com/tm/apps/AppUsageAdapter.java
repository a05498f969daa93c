/*
 * Fills each list row with one TrafficRow's traffic: its icon, its name, mobile and Wi-Fi totals
 * with upload and download text, and a bar per network giving the upload share of that network's
 * total. getView takes the first child UsageSummary whose period is the filter given to the
 * constructor and reads all six values from it. With no children or no match, it reads the row's
 * own totals instead.
 */
package com.tm.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.tm.traffic.TrafficRow;
import com.tm.traffic.UsagePeriod;
import com.tm.traffic.UsageSummary;

import java.util.Iterator;
import java.util.List;

public final class AppUsageAdapter extends ArrayAdapter
{
	Context context = null;
	UsagePeriod filter = null;

	public AppUsageAdapter(Context context, int textViewResourceId, List objects, UsagePeriod filter) 
	{
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.filter  = filter;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is; every view below is set on each call, so no value
		// from a previous item stays visible.
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(LayoutIds.elem_apps_usage_details, null);			
		}

		TrafficRow summary = (TrafficRow) getItem(position);

		double mobileTotal = 0;
		double mobileUp = 0;
		double wifiTotal = 0;
		double wifiUp = 0;

		String mobileTotalT = "";
		String mobileUpT = "";
		String mobileDownT = "";
		String wifiTotalT = "";
		String wifiUpT = "";
		String wifiDownT = "";

		List children = summary.getChildren();

		UsageSummary period = null;

		if ( children != null )     
		{                                                                    
			for (Iterator iterator = children.iterator(); iterator.hasNext();) 
			{   
				UsageSummary usage = (UsageSummary) iterator.next();

				// Periods are compared with ==, and break keeps the first match when several
				// children share a period.
				if (usage.getPeriod() == filter)
				{

					period = usage;
					break;
				}
			}                
		}

		if ( period != null )
		{
			mobileTotal = period.getMobileTotal();
			mobileTotalT = period.formatMobileTotal();

			mobileUp = period.getMobileOut();                
			mobileUpT = period.formatMobileOut();

			mobileDownT = period.formatMobileIn();

			wifiTotal = period.getWifiTotal();
			wifiTotalT = period.formatWifiTotal();

			wifiUp = period.getWifiOut();
			wifiUpT = period.formatWifiOut();

			wifiDownT = period.formatWifiIn();
		}
		else
		{
			// Used when no child matches: the row's own tx and rx values stand in for upload and
			// download.
			mobileTotal = summary.getMobileTotal();
			mobileTotalT = summary.formatMobileTotal();

			mobileUp = summary.getTxMobile();
			mobileUpT = summary.formatTxMobile();

			mobileDownT = summary.formatRxMobile();

			wifiTotal = summary.getWifiTotal();
			wifiTotalT = summary.formatWifiTotal();

			wifiUp = summary.getTxWifi();
			wifiUpT = summary.formatTxWifi();

			wifiDownT = summary.formatRxWifi();
		}

		ImageView image = (ImageView) row.findViewById(ResourceIds.app_details_icon_iv);

		// A row without an icon gets the app's default drawable.
		if (summary.getIcon() != null)
		{
			image.setImageDrawable(summary.getIcon());
		}
		else
		{
			image.setImageResource(Drawable2.icon);
		}

		TextView text = (TextView) row.findViewById(ResourceIds.app_details_app_name);
		String labelName = summary.getName();

		// The two built-in labels are replaced by localized strings; any other name is shown
		// unchanged.
		if ( labelName.equals("System Traffic") )
		{
			labelName = context.getString(StringIds.radioopt_apps_system_traffic);
		}
		else if ( labelName.equals("Total Traffic") )
		{
			labelName = context.getString(StringIds.radioopt_apps_total_traffic);
		}

		text.setText(labelName);

		text = (TextView) row.findViewById(ResourceIds.app_detail_usage_mobile_total);
		text.setText(mobileTotalT);

		text = (TextView) row.findViewById(ResourceIds.app_details_usage_mobile_up);
		text.setText(mobileUpT);

		text = (TextView) row.findViewById(ResourceIds.app_details_usage_mobile_down);
		text.setText(mobileDownT);

		text = (TextView) row.findViewById(ResourceIds.app_detail_usage_wifi_total);
		text.setText(wifiTotalT);

		text = (TextView) row.findViewById(ResourceIds.app_details_usage_wifi_up);
		text.setText(wifiUpT);

		text = (TextView) row.findViewById(ResourceIds.app_details_usage_wifi_down);
		text.setText(wifiDownT);

		int mobileProgress = 0;

		// Upload share in whole percent, truncated by the cast: 25 up of a 200 total gives 12.5,
		// shown as 12. A total of 0 leaves the bar at 0 instead of dividing by zero.
		if (mobileTotal > 0)
		{
			mobileProgress = (int) (100.0 * mobileUp / mobileTotal);
		}

		ProgressBar progress = (ProgressBar) row.findViewById(ResourceIds.app_details_bar_mobile);
		progress.setProgress(mobileProgress);

		// Reset so that a zero Wi-Fi total shows an empty Wi-Fi bar rather than the mobile value.
		mobileProgress = 0;

		if (wifiTotal > 0)
		{
			mobileProgress = (int) (100.0 * wifiUp / wifiTotal);
		}

		progress = (ProgressBar) row.findViewById(ResourceIds.app_details_bar_wifi);
		progress.setProgress(mobileProgress);    

		return row;
	}      
}
