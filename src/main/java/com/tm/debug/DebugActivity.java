/*
 * Builds and shows a diagnostic screen for the monitoring core. onCreate inflates the layout, sets
 * up the tab bar and wires a toggle to TrafficTrace plus a dump-trace button. onResume asks
 * CoreMediator for package sizes, then fills a text view with a multi-line report from
 * buildDebugReport. That report reads CoreMediator, PhoneStats, NetworkMonitor, PrefStore and two
 * counter stores, and ends with the section built by topAppsReport. The other public methods take
 * a single View, the signature Android uses for onClick handlers named in layout XML. Among them,
 * sendDatabase copies the local database into the app's files directory and shares it through an
 * ACTION_SEND intent.
 */
package com.tm.debug;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tm.chart.TabBarController;
import com.tm.config.RegionConfig;
import com.tm.corelib.OptInOutController;
import com.tm.database.AppHelper;
import com.tm.database.AppInfo;
import com.tm.database.CodecUtils;
import com.tm.database.DeviceReport;
import com.tm.database.NetworkUtils;
import com.tm.prefs.local.PrefStore;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.traffic.AppTrafficEntry;
import com.tm.traffic.AppTrafficRanker;
import com.zalrerix.monitoring.CounterStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.PhoneStats;
import com.zalrerix.monitoring.TmPlusSync;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DebugActivity extends Activity
{
	private final String tag = "DebugActivity";
	
	/**
	 * Last report text built in onResume; it is replaced on every resume.
	 */
	String debugText;
	/**
	 * Tab bar controller obtained for this activity and set up once in onCreate.
	 */
	TabBarController debugManager;
	
	
	
	/**
	 * Builds six ranked lists: mobile traffic, then wifi traffic, each for the periods 0, 1 and 2
	 * passed to getTopApps, which the headings label month, week and day. Mobile sections print
	 * each entry's rxBytes and wifi sections its txBytes. If the engine is null, only the first
	 * heading is written. An exception thrown part way is appended as text after the sections
	 * already written, so the caller gets a partial report instead of the exception.
	 */
	private static String topAppsReport()
	{
		StringBuilder sb = new StringBuilder();
		
		try
		{
			// The engine is only checked for null here; all ranking goes through the
			// AppTrafficRanker instances.
			NetworkMonitor e = CoreMediator.getEngine();
			ArrayList list;
	
			sb.append("TOP APPS - MOBILE - MONTH \n");
			if (e != null) 
			{
				AppTrafficRanker eq = new AppTrafficRanker();
				if ((list = eq.getTopApps(0, AppTrafficRanker.MODE_MOBILE)) != null) 
				{
					// getTopApps is treated as a raw ArrayList and cast per element, so an element
					// of another type throws ClassCastException, and the catch below turns it into
					// report text.
					for (AppTrafficEntry entry : (ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.rxBytes + " B \n");
					}
				}
				sb.append("------------------------------\n");
				sb.append("TOP APPS - MOBILE - WEEK \n");
				if ((list= eq.getTopApps(1, AppTrafficRanker.MODE_MOBILE)) != null) 
				{
					for (AppTrafficEntry entry : (ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.rxBytes + " B \n");
					}
				}
				sb.append("------------------------------\n");
				sb.append("TOP APPS - MOBILE - DAY \n");
				// The day list and all three wifi lists come from this second ranker, built the
				// same way as the first with no arguments.
				AppTrafficRanker e2 = new AppTrafficRanker();
				if ((list = e2.getTopApps(2, AppTrafficRanker.MODE_MOBILE)) != null) 
				{
					for (AppTrafficEntry entry : (ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.rxBytes + " B \n");
					}
				}
				sb.append("------------------------------\n");
				sb.append("TOP APPS - WIFI - MONTH \n");
				if ((list = e2.getTopApps(0, AppTrafficRanker.MODE_WIFI)) != null) 
				{
					for (AppTrafficEntry entry:(ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.txBytes + " B \n");
					}
				}
				sb.append("------------------------------\n");
				sb.append("TOP APPS - WIFI - WEEK \n");
				if ((list = e2.getTopApps(1, AppTrafficRanker.MODE_WIFI)) != null) 
				{
					for (AppTrafficEntry entry:(ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.txBytes + " B \n");
					}
				}
				sb.append("------------------------------\n");
				sb.append("TOP APPS - WIFI - DAY \n");
				if ((list = e2.getTopApps(2, AppTrafficRanker.MODE_WIFI)) != null) 
				{
					for (AppTrafficEntry entry:(ArrayList<AppTrafficEntry>) list) {
						sb.append(entry.appName + ": " + entry.txBytes + " B \n");
					}
				}
			}	
		}
		catch(Exception e)
		{
			sb.append(e.toString());
		}
		return sb.toString();
	}
	/**
	 * Assembles the main report as label, tab, value lines, grouped by dashed separators. The
	 * groups are device and process timing, PhoneStats timestamps and counters, location and
	 * country, connection setup counts, traffic counters, and device identity and sizes, followed
	 * by the top-apps section. Any Exception stops the remaining lines and appends its text, so
	 * the view still shows everything gathered before the failure.
	 */
	private static String buildDebugReport()
	{
		StringBuilder sb = new StringBuilder();
		
		try
		{
			// A new formatter per call, because SimpleDateFormat is not thread-safe and must not
			// be shared between threads. It uses the default locale and time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			PhoneStats phoneStats = CoreMediator.getPreferences();
			long upTime = SystemClock.elapsedRealtime();
			String time;
			Date d = new Date();
			// Boot time is wall-clock now minus elapsedRealtime, which counts milliseconds since
			// boot including deep sleep. For example, with 3,600,000 ms elapsed, a current time of
			// 12:00:00 gives a boot time of 11:00:00.
			d.setTime(d.getTime() - SystemClock.elapsedRealtime());
			time = dateFormat.format(d);
			
			sb.append("app name:        ");
			sb.append("\t");
			sb.append(CoreMediator.getContext().getPackageName());
			sb.append("\n");

			sb.append("configId:    ");
			sb.append("\t");
			sb.append(CoreMediator.getConfig().getLong("core.config.id"));
			sb.append("\n");

			sb.append("taskId:    ");
			sb.append("\t");
			sb.append(CoreMediator.getLastCheck());
			sb.append("\n");
			
			sb.append("tmplus running:  ");
			sb.append("\t");
			sb.append(CoreMediator.getInstance().hasTmPlus());
			sb.append("\n");
			
			sb.append("last device start:        ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			// Awake share since boot: uptimeMillis excludes deep sleep, while upTime
			// (elapsedRealtime) includes it. For example, 1,800,000 ms awake out of 7,200,000 ms
			// gives 1,800,000*100/7,200,000 = 25%. Multiplying by 100 before the integer division
			// keeps whole-percent precision.
			long elapsedRatio = SystemClock.uptimeMillis()*100/upTime;
			String elapsedTime = CodecUtils.formatElapsed(SystemClock.uptimeMillis()) + " ("+elapsedRatio+"%)";
			
			sb.append(" => active time:          ");
			sb.append("\t");
			sb.append(elapsedTime);
			sb.append("\n");
			
			// Each PhoneStats timestamp below follows the same rule: a positive value is formatted
			// with dateFormat, and zero or a negative value prints N/A.
			long tmp1 = phoneStats.getLastAppStart();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last app start:           ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");

			tmp1 = phoneStats.getLastServiceStart();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last service start:       ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");

			tmp1 = phoneStats.getLastServiceStop();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last service stop:        ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");

			tmp1 = phoneStats.getLastAlarmSetup();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last alarm setup:         ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");

			tmp1 = phoneStats.getLastAlarmTrigger();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last alarm trigger:       ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			tmp1 = phoneStats.getLastDbRestore();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last db restore:          ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			// Delays are printed raw with a millisecond suffix and skip the N/A check, so zero
			// prints as "0 [ms]".
			time = phoneStats.getDbRestoreDelay() + " [ms]";
			sb.append("last db restore delay:    ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			
			tmp1 = phoneStats.getLastDbBackup();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last db backup:           ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			time = phoneStats.getDbBackupDelay() + " [ms]";
			sb.append("last db backup delay:     ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			tmp1 = phoneStats.getLastMessagePacked();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last message packed:      ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			time = phoneStats.getMessagePackedDelay() + " [ms]";
			sb.append("message packed delay:     ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			
			sb.append("cpu time [ms]:            ");
			// CPU time this process has consumed since it started, as reported by
			// android.os.Process.
			long cpuTime = Process.getElapsedCpuTime();
			sb.append("\t");
			sb.append(cpuTime);
			sb.append("\n");
			sb.append("tx to test box:           ");
			sb.append("\t");
			sb.append(false);
			sb.append("\n");
					
			sb.append("------------------------------\n");
			
			sb.append("TMS mem:                  ");
			sb.append("\t");
			// appendCellIds writes directly into sb with an empty prefix, so its output follows
			// the TMS mem label on the same line.
			DeviceReport.appendCellIds(sb, "");
			sb.append("\n");


			sb.append("------------------------------\n");
			// With a null engine the trace size stays 0, the location block is skipped, and both
			// last-setup times further down print N/A.
			NetworkMonitor e = CoreMediator.getEngine();
			int locationTraceSize = 0;
			if (e != null)
			{
				locationTraceSize = e.getDataMonitor().getTraceSize();
			}
			
			sb.append("location trace size:      ");
			sb.append("\t");
			sb.append(locationTraceSize);
			sb.append("\n");
			
			Location location = null;
			if (e != null)
			{
				location = e.getDataMonitor().getLastLocation();
			}

			// Without a last location, the provider, time stamp, coordinates and accuracy lines
			// are omitted entirely rather than printed as N/A.
			if (location != null)
			{
				sb.append("provider:                 ");
				sb.append("\t");
				sb.append(location.getProvider());
				sb.append("\n");
				
				// getTime is a long of epoch milliseconds; DateFormat.format(Object) accepts a
				// Number and treats it as that instant.
				time = dateFormat.format(location.getTime());
				sb.append("time stamp:                ");
				sb.append("\t");
				sb.append(time);
				sb.append("\n");
				
				double lon = location.getLongitude();
				double lat = location.getLatitude();
				// Locale.US forces a dot as the decimal separator, and %.5f rounds to five
				// decimals, so 13.4049538 prints as 13.40495. Longitude is printed before
				// latitude.
				String s = String.format(Locale.US, "%.5f",lon)+" / "+String.format(Locale.US, "%.5f",lat);
				sb.append("long/lat:                 ");
				sb.append("\t");
				sb.append(s);
				sb.append("\n");
				
				s = String.valueOf(location.getAccuracy());
				sb.append("accuracy:                 ");
				sb.append("\t");
				sb.append(s);
				sb.append("\n");
			}

			String iso = NetworkUtils.getCountryCode();
			sb.append("country code:                 ");
			sb.append("\t");
			if (iso != null)
			{
				sb.append(iso);
			}
			else
			{
				sb.append("N/A");
			}
			sb.append("\n");
					
			sb.append("------------------------------\n");

			
			long tmp2 = phoneStats.getIdleTime();
			time = tmp2 > 0 ? dateFormat.format(new Date(tmp2)) : "N/A"; 
			sb.append("last start intent sent:   ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			int count = phoneStats.getServiceStartAttempts();
			sb.append("# service start attempt:  ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			
			count = phoneStats.getServiceCreateSuccesses();
			sb.append("# service create success: ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			
			count = phoneStats.getServiceStartSuccesses();
			sb.append("# service start success:  ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			
			tmp1 = phoneStats.getLastStopIntent();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last stop intent sent:    ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");

			count = phoneStats.getServiceStopAttempts();
			sb.append("# service stop attempt:   ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");

			count = phoneStats.getServiceStopSuccesses();
			sb.append("# service stop success:   ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			sb.append("------------------------------\n");
			
			count = phoneStats.getAlarmSetupCount();
			sb.append("# alarm setup:            ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			
			count = phoneStats.getAlarmWakeCount();
			sb.append("# service waked by alarm: ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			sb.append("------------------------------\n");

			count = phoneStats.getRestoreAttempts();
			sb.append("# restore attempt:        ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");

			count = phoneStats.getRestoreFailures();
			sb.append("# restore failed:         ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");

			count = phoneStats.getBackupAttempts();
			sb.append("# backup attempt:         ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			
			count = phoneStats.getBackupFailures();
			sb.append("# backup failed:          ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			sb.append("------------------------------\n");
	
			count = phoneStats.getTraceUpdateCount();
			sb.append("# trace update:           ");
			sb.append("\t");
			sb.append(count);
			sb.append("\n");
			sb.append("------------------------------\n");

			long tmp3, tmp4;
			// Printed as failed/all.
			tmp3 = NetworkMonitor.getFailedSetupTestCount();
			tmp4 = NetworkMonitor.getSetupTestCount();
			sb.append("connection setups (all):           ");
			sb.append("\t");
			sb.append(tmp3);
			sb.append("/");
			sb.append(tmp4);
			sb.append("\n");
			
			tmp3 = NetworkMonitor.getTodayFailedSetupTestCount();
			tmp4 = NetworkMonitor.getTodaySetupTestCount();
			sb.append("connection setups (today):           ");
			sb.append("\t");
			sb.append(tmp3);
			sb.append("/");
			sb.append(tmp4);
			sb.append("\n");
			
			// Both last-setup times fall back to 0, and so to N/A, when there is no engine.
			tmp3 = e != null ? e.getLastTraceTime() : 0;
			time = tmp3 > 0 ? dateFormat.format(new Date(tmp3)) : "N/A"; 
			sb.append("last connection setup:    ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			tmp4 = e != null ? e.getLastSetupStoreTime() : 0;
			time = tmp4 > 0 ? dateFormat.format(new Date(tmp4)) : "N/A"; 
			sb.append("last conn setup backup:    ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			sb.append("------------------------------\n");
			// Building the report also runs TmPlusSync.update when the core.flag.tmplus config
			// flag is true (the default is false). Every onResume can therefore trigger that
			// update as a side effect.
			if (CoreMediator.getConfig().getBoolean("core.flag.tmplus", false))
			{
				TmPlusSync.update();
			}
			
			tmp1 = PrefStore.getAppFeedbackTs();
			time = tmp1 > 0 ? dateFormat.format(new Date(tmp1)) : "N/A"; 
			sb.append("last app feedback sent:    ");
			sb.append("\t");
			sb.append(time);
			sb.append("\n");
			
			
			// The arrays are queried with a one-element package array, so index 0 of each result
			// belongs to that package. Each value of zero or less prints N/A, and the two values
			// are joined by '#'.
			CounterStore counterStore = CoreMediator.getInstance().getCallData();
			String[] packages = {"com.tm.widget"};
			int[] mValues = counterStore.getMValues(packages);
			int[] wValues = counterStore.getWValues(packages);
			
			sb.append("monthly traffic [kB]:    ");
			sb.append("\n");
			
			sb.append("=> traffic monitor:    ");
			sb.append("\t");
			if (mValues[0] > 0)
			{
				sb.append(mValues[0]);	
			}
			else
			{
				sb.append("N/A");	
			}
			sb.append("#");
			if (wValues[0] > 0)
			{
				sb.append(wValues[0]);	
			}
			else
			{
				sb.append("N/A");	
			}
			sb.append("\n");

			// The store from getSmsData is read with the single-package getters, using the same
			// N/A rule and '#' join as the lines above.
			counterStore = CoreMediator.getInstance().getSmsData();
			long mValue = counterStore.getMValue("com.android.browser");
			long wValue = counterStore.getWValue("com.android.browser");
			
			sb.append("=> android browser:    ");
			sb.append("\t");
			if (mValue > 0)
			{
				sb.append(mValue);	
			}
			else
			{
				sb.append("N/A");	
			}
			sb.append("#");
			if (wValue > 0)
			{
				sb.append(wValue);	
			}
			else
			{
				sb.append("N/A");	
			}
			sb.append("\n");
			
			
			sb.append("------------------------------\n");
			sb.append("deviceId:    ");
			sb.append("\t");
			sb.append(PrefStore.getDeviceId());
			sb.append("\n");
			
			sb.append("is rooted:    ");
			sb.append("\t");
			sb.append(PrefStore.isDeviceRooted());
			sb.append("\n");

			CoreMediator mgr = CoreMediator.getInstance();
			
			sb.append("database size:    ");
			sb.append("\t");
			sb.append(CoreMediator.getDatabaseSize()+" B");
			sb.append("\n");

			sb.append("app size:    ");
			sb.append("\t");
			sb.append(mgr.getLastSendTime()+" B");
			sb.append("\n");
			
			
			sb.append("data size:    ");
			sb.append("\t");
			sb.append(mgr.getLastScanTime()+" B");
			sb.append("\n");
			
			sb.append("cache size:    ");
			sb.append("\t");
			sb.append(mgr.getLastUpdateTime()+" B");
			sb.append("\n");
			
					
			sb.append("------------------------------\n");
			// topAppsReport catches its own exceptions, so a failure inside it cannot cut off
			// lines already appended here.
			sb.append(DebugActivity.topAppsReport());
			
			
		}
		catch (Exception e)
		{
			sb.append(e.toString());
		}
		
		
		return sb.toString();
	}
	
	
	
	/**
	 * The content view is set before any findViewById call; lookups made before it would return
	 * null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setContentView(LayoutIds.activity_debug);
        
		debugManager = TabBarController.getInstance(this);
		debugManager.setup();
        
		this.setTitle("Debug View");
		
		
		CoreMediator mgr = CoreMediator.getInstance();
		int size = mgr.getWifiData().getTraceSize();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("LocationTraceSize: ");
		sb.append(size);
		
		ToggleButton tb = (ToggleButton)findViewById(ResourceIds.viewDebug_togglebutton);
		
		// The toggle is set to TrafficTrace's current state before the listener is attached, so
		// restoring the state does not fire ToggleListener and restart or send a trace.
		tb.setChecked(TrafficTrace.isEnabled());

		tb.setOnCheckedChangeListener(new ToggleListener(this));

		Button b = (Button)findViewById(ResourceIds.viewDebug_button_dumpTrace);
		
		b.setOnClickListener(new DumpClickListener(this) );
		
	}

	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Refreshes the report each time the screen returns to the foreground. requestPackageSize is
	 * called first, then the report is built on the main thread, stored in debugText and shown.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();

		CoreMediator.getInstance().requestPackageSize();
		
		TextView debugView = (TextView)findViewById(ResourceIds.viewDebug_Test);
		debugText = DebugActivity.buildDebugReport();
		debugView.setText(debugText);
	}
	
	
	/**
	 * Shares a timestamped copy of radioopt.db. The file is copied into getFilesDir, exposed
	 * through FileProvider under AppHelper.FILE_AUTHORITY with a read grant, and passed to
	 * whichever app handles ACTION_SEND. A failure in the copy, the URI lookup or the activity
	 * start shows a long toast with the exception text.
	 */
	public void sendDatabase(View view) 
	{

		 // Two digits each for day, month, year, hour, minute and second, so dumps made in
		 // different seconds get different file names.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy_HHmmss");

		 String fileName = "radioopt_" + dateFormat.format(new Date(System.currentTimeMillis()))+".db";
		 
		 try{

			 // copy the database to the app's files, which it shares through its file provider
			 String accountsDBPath = this.getDatabasePath("radioopt.db").getAbsolutePath();
			 String copyTo = getFilesDir().getAbsolutePath()+"/"+fileName;
			 
			 	
			 	AppInfo.copyFile(accountsDBPath, copyTo);
			 
			 
			 
	    	 Intent i = new Intent(Intent.ACTION_SEND);
	    	 i.setType("text/plain");
	    	 // Same path as copyTo. getUriForFile throws IllegalArgumentException when the file
	    	 // lies outside the provider's configured paths, and the catch below reports that as a
	    	 // toast.
	    	 File fileIn = new File(getFilesDir().getAbsolutePath()+"/"+fileName);
	    	 Uri u = FileProvider.getUriForFile(getApplicationContext(), AppHelper.FILE_AUTHORITY, fileIn);
	    	 // The read grant lets the receiving app open the content URI without holding file
	    	 // permissions of its own.
	    	 i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
	    	 i.putExtra(Intent.EXTRA_STREAM, u);
	         i.putExtra(Intent.EXTRA_SUBJECT, fileName);
	         i.putExtra(Intent.EXTRA_TEXT, "Database Dump");
	         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	         startActivity(i);
         }
         catch(Exception e)
         {
        	Toast.makeText(this, "Can not dump db: "+e.toString(), Toast.LENGTH_LONG).show(); 
         }
         
       
	}
	
	public void sendDebugMessage(View view)
	{
		NetworkMonitor n = CoreMediator.getEngine();
		
		if (n != null)
		{
			NetworkMonitor.doNothing();
			
		}
	}
	
	
	public void startHeartBeat(View view)
	{
		RegionConfig.getInstance();
	}
	public void stopHeartBeat(View view)
	{
		RegionConfig.getInstance();
	}
	
	
	
	/**
	 * If OptInOutController has a stored opt state, this opts out; otherwise it calls
	 * reportOptInOut with a fixed literal argument.
	 */
	public void toggleAnonMode(View view)
	{
		boolean anonMode = OptInOutController.hasStoredOptState();
		if (anonMode)
		{
			OptInOutController.optOut();
		}
		else
		{
			OptInOutController.reportOptInOut("012345678xx");
		}
	}


}
