/*
 * Keeps one process-wide traffic trace in static fields. initTrace allocates a fresh text buffer,
 * date format and app-name list, start and stop flip the enabled flag, and sendTrace wraps the
 * buffered rows in a semicolon-separated CSV with a header line and posts it as a report.
 * initTrace must run before sendTrace, because buildCsv dereferences the buffer and the name list,
 * and only initTrace creates them.
 */
package com.tm.debug;

import android.os.Build;

import com.tm.database.HttpRequests;
import com.tm.database.ReportConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class TrafficTrace 
{
	private static boolean enabled = false;

	private static StringBuilder trace;	
	private static SimpleDateFormat dateFormat;
	private static List appNames;

    // start trace
	public static void start()
	{
		TrafficTrace.enabled = true;
	}
	 // stop trace
	public static void stop()
	{
		TrafficTrace.enabled = false;
	}
	// is trace in progress
	public static boolean isEnabled()
	{
		return TrafficTrace.enabled;
	}
	 // init entry trace
    public static void initTrace() 
    {
	  	// Each call discards earlier rows and names, so a new trace starts empty.
	  	trace = new StringBuilder(20000);
		dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");	
		appNames = new ArrayList();		
    }       
    // Send trace as a report.
	public static void sendTrace()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		
		String now = sdf.format(new Date());
		
		String fileName = now+"_TrafficTraceIfx_"+Build.MANUFACTURER+"_"+Build.MODEL+".csv";					
		String fileContent = buildCsv();
		
		ReportConfig config = ReportConfig.newDefault();
		config.requestType = 103;
		// File name and CSV body travel in one string separated by the first semicolon; the CSV
		// body itself also contains semicolons.
		config.payload = fileName+";"+fileContent;
		
		HttpRequests.sendReport(config);		
	}
	
	private static String buildCsv() 
	{
	   	// compose first line
		String s = "";
		s = s + "dtTimestamp";
		s = s + ";" + "totalRx";
		s = s + ";" + "totalTx";
		s = s + ";" + "mobileRx";
		s = s + ";" + "mobileTx";
		
		// Each app name adds an rx and a tx column after the five fixed ones, so two apps give
		// nine columns.
		Iterator it = appNames.iterator();
		while (it.hasNext())
		{
			String appName = (String) it.next();
			s = s+";"+appName + " rx";
			s = s+";"+appName + " tx";
		}			
		s = s + "\r\n";
	   	// compose content lines
	   	s = s + trace.toString();
	   
		return s;
	} 
}
